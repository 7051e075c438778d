/*
 * Base for configuration elements in the CFGO namespace that carry an enabled flag, held by an
 * XmlHasIsEnabledImpl helper in a final field. Each of the three constructors (new, copy, from DOM
 * element) builds the helper after the superclass has run, passing this as the owner. The flag
 * then takes part in every later step. Validation items add the enabled attribute definition, and
 * validation is skipped when the flag is off. createElement appends the flag to the element the
 * superclass built, and buildString prints it one level deeper.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdBase;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGNonRefContractExecutableBase extends ConfigIdBase implements CFGContractExecutable {

	/**
	 * Construct a new (empty) instance
	 * 
	 * @param id identifier.
	 * @param displayName display name.
	 * @param tagName tag/element.
	 */
	protected CFGNonRefContractExecutableBase( final String id, final String displayName, final String tagName ) {
		super(id, displayName, tagName, CFGOConstants.CFGO_NS);
		// A new instance starts with the helper given true, the same value passed in the DOM
		// constructor.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source source instance.
	 */
	protected CFGNonRefContractExecutableBase( final CFGNonRefContractExecutableBase source ) {
		super( source );
		// A new helper is built for this instance from the source's helper, so the copy and the
		// source never share one helper object.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, source.getIsEnabledImpl() );
	}


	/**
	 * XML DOM constructor.
	 * 
	 * @param element element from which to initialize.
	 */
	protected CFGNonRefContractExecutableBase( final Element element ) {
		super( element );
		// The element is handed to the helper so the flag can be taken from the parsed XML instead
		// of relying on the constructor value alone.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true, element );
	}


	/**
	 * Get the implementation for the {@link HasIsEnabled} 
	 * interface.
	 * 
	 * @return implementation instance.
	 */
	protected XmlHasIsEnabledImpl getIsEnabledImpl() {
		return m_isEnabledImpl;
	}


	@Override
	public boolean isEnabled() {
		return getIsEnabledImpl().isEnabled();
	}


	public void setEnabled( final boolean enabled ) {
		getIsEnabledImpl().setEnabled( enabled );
	}


	/** Validation definitions. */
	private static final Collection< ? extends ValidationItem > VALIDATION_ITEMS =
			CollectionUtil.finalCollection( new AttrDefBoolean[]{ ATTR_DEF_ENABLED_DEFAULT_TRUE } );


	@Override
	public Collection< ValidationItem > getValidationItems( final Collection< ValidationItem > defs ) {
		final Collection< ValidationItem > items = super.getValidationItems( defs );
		// If the superclass returns null, null is passed back unchanged and no enabled definition
		// is added.
		if ( null != items )
			items.addAll( VALIDATION_ITEMS );
		return items;
	}


	@Override
	public void validate( final ValidationMessages messageLog ) {
		// When disabled, no context is pushed and no superclass validation runs, so a disabled
		// element logs no messages; try-with-resources closes the pushed context even if
		// validation throws.
		if ( isEnabled() )
			try ( final ValidationMessages messages = messageLog.pushContext( this ) ) {
				super.validate( messages );
			}
	}


	@Override
	public Element createElement( final Document doc ) {
		final Element element = super.createElement( doc );
		// The flag is appended only after the superclass has built the element, so it lands on
		// that same element.
		getIsEnabledImpl().append( element );
		return element;
	}


	@Override
	public StringBuilder buildString( final StringBuilder builder, final int indent ) {
		final StringBuilder buf = super.buildString( builder, indent );
		StringUtil.toString( buf, getIsEnabledImpl(), indent + 1 );
		return buf;
	}


	/** isEnabled implementation. */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
}
