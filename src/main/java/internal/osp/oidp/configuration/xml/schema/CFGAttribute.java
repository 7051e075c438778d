/*
 * Concrete attribute map entry that takes all its state and behaviour from
 * CFGAttributeDecoratorBase, adding its constructors, its XML factory, and a cloneTemplate that
 * returns a copy.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;

import org.w3c.dom.Element;

public class CFGAttribute 
extends CFGAttributeDecoratorBase<CFGAttribute>
{
	public static XMLBaseFactory<CFGAttribute> getFactory()
	{
		return FACTORY;
	}

	private static final XMLBaseFactory<CFGAttribute> FACTORY = new CFGFactoryBase<CFGAttribute>( TAG_NAME )
	{
		@Override
		public CFGAttribute newInstance(Element elem)
		{
			return new CFGAttribute(elem);
		}
	};

	
	public CFGAttribute( String id )
	{
		// Passes null as idLogOnly.
		this( id, null/*idLogOnly*/ );
	}
	
	public CFGAttribute( String id, String idLogOnly )
	{
		super( id, idLogOnly );
	}
	
	public CFGAttribute( CFGAttribute other )
	{
		super( other );
	}
	
	private CFGAttribute( Element elem )
	{
		super( elem );
	}

	@Override
	public CFGAttribute cloneTemplate()
	{
		// The template is a new instance made by the copy constructor, not this object.
		return new CFGAttribute( this );
	}
}
