package internal.osp.oidp.configuration.xml.schema;

import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A base class for trusted service provider templates. Templates never contain metadata.
 */
public abstract class CFGTrustedSPTemplate<T extends CFGAccessSettings<T, A>,
							               A extends CFGAttributeBase<A>>
	   extends CFGTrustedSPBase<T, A>
{
	/**
	 * XML element name used for SP templates.
	 */
	protected static final String TAG_NAME = "TrustedSPTemplate";

	/** Constructor. */
	protected CFGTrustedSPTemplate(String entityId, String name, String description)
	{
		super(entityId, name, description);
	}

	/** Constructor. */
	protected CFGTrustedSPTemplate(String entityId,
								   String name,
								   String description,
								   Collection<? extends ReferenceType> nonDefaultReferenceTypes)
	{
		super(entityId, name, description, nonDefaultReferenceTypes);
	}

	/** Copy constructor. */
	protected CFGTrustedSPTemplate(CFGTrustedSPTemplate<? extends T, ? extends A> tmpl)
	{
		super(tmpl);
	}

	/** Constructs an instance from XML. */
	protected CFGTrustedSPTemplate(Element e)
	{
		super(e);
	}

	/** Constructs an instance from XML, adding the supplied reference types to the defaults. */
	protected CFGTrustedSPTemplate(Element e,
							   	   Collection<? extends ReferenceType> nonDefaultReferenceTypes)
	{
		super(e, nonDefaultReferenceTypes);
	}

	/**
	 * Always null. Shared logic that looks at metadata, such as the metadata-URL warning in
	 * validate, therefore never applies to templates.
	 */
	@Override
	public CFGMetadata getMetadata()
	{
		return null;
	}

	@Override
	public void setMetadata(CFGMetadata metadata)
	{
		// Null is accepted as a no-op, so generic code can clear metadata without special-casing
		// templates. Any actual metadata is rejected.
		if (metadata != null)
		{
			throw new IllegalArgumentException("Templates cannot contain metadata.");
		}
	}
}
