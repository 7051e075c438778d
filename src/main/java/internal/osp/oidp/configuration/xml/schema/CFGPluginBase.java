package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigPlugin;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

/**
 * Generic plugin abstract implementation.
 */
public abstract class CFGPluginBase extends ConfigPlugin {

	/**
	 * Construct a new (empty) instance with no namespace prefix.
	 * 
	 * @param id identifier.
	 * @param displayName display name (may be null)
	 * @param element tag name.
	 */
	protected CFGPluginBase( final String id, final String displayName, final String element ) {
		// A null prefix means the element is created with no namespace prefix.
		this( id, null, displayName, element );
	}


	/**
	 * Construct a new (empty) instance
	 * 
	 * @param id identifier.
	 * @param prefix namespace prefix (may be null).
	 * @param displayName display name (may be null)
	 * @param element tag name.
	 */
	protected CFGPluginBase( final String id, final String prefix, final String displayName, 
			final String element ) {
		// Every plugin element belongs to the CFGO namespace, whatever prefix is used.
		super( id, prefix, displayName, element, CFGOConstants.CFGO_NS );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source source instance.
	 */
	protected CFGPluginBase( final CFGPluginBase source ) {
		// Passes a null id, which per the two-argument constructor's contract keeps the source's
		// id.
		this( null, source );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param id used in place of the source id (optional).
	 * @param source source instance.
	 */
	protected CFGPluginBase( final String id, final CFGPluginBase source ) {
		super( id, source );
	}


	/**
	 * XML DOM constructor.
	 * 
	 * Call via the factory mechanism.
	 * 
	 * @param element element from which to initialize.
	 */
	protected CFGPluginBase( final Element element ) {
		super( element );
	}
}
