package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.SubordinateElements;
import internal.atlaslite.jcce.xml.w3c.SubordinateElementsImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract configurable plugin base class. 
 */
public abstract class CFGPluginBaseWithSub extends CFGPluginBase implements SubordinateElements {

	/**
	 * Construct a new (empty) instance.
	 * 
	 * @param id identifier.
	 * @param displayName optional display name.
	 * @param element tag name.
	 */
	protected CFGPluginBaseWithSub( final String id, final String displayName, final String element ) {
		super( id, displayName, element );
	}


	/**
	 * Construct a new (empty) instance
	 * 
	 * @param id identifier.
	 * @param prefix namespace prefix mapping.
	 * @param displayName optional display name.
	 * @param element tag name.
	 */
	protected CFGPluginBaseWithSub( final String id, final String prefix, final String displayName, 
			final String element ) {
		super( id, prefix, displayName, element );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source source instance.
	 */
	protected CFGPluginBaseWithSub( final CFGPluginBaseWithSub source ) {
		this( null, source );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param id used in place of the source id (optional).
	 * @param source source instance.
	 */
	protected CFGPluginBaseWithSub( final String id, final CFGPluginBaseWithSub source ) {
		super( id, source );
		// Carries over every subordinate element the source holds.
		setSubordinateElements( source.getSubordinateElements() );
	}


	/**
	 * XML DOM constructor.
	 * 
	 * Call via the factory mechanism.
	 * 
	 * @param element element from which to initialize.
	 */
	protected CFGPluginBaseWithSub( final Element element ) {
		super( element );

		// Extract elements that are not implementation specific
		final Collection< Element > subs = XMLUtil.getChildElements( element );
		// With no children, the ignore set is never built.
		if ( !subs.isEmpty() ) {
			// Worked out once before the loop. This runs inside the superclass-chain constructor,
			// so getElementsToIgnore overrides must not depend on subclass instance fields, which
			// are still unset at that point.
			final Collection< ? extends QName > ignoreNames = getIgnoreNames();
			// Children named in the ignore set are left out, and every other child is kept as a
			// subordinate element. For example, with a subclass ignoring references, a
			// named-values child and a reference child are skipped and any third child is kept.
			for ( final Element sub : subs )
				if ( !ignoreNames.contains( XMLUtil.getQName( sub ) ) )
					addSubordinateElement( sub );
		}
	}


	/**
	 * Get collection of element names that need to be ignored for the
	 * purpose of retrieving sub-elements.
	 * 
	 * @return ignore names list.
	 */
	private Collection< ? extends QName > getIgnoreNames() {
		// Named values are always ignored
		final XMLBaseFactory< ConfigNamedValues > namedValueFactory = 
				ConfigNamedValues.getFactory( getNamespace() );

		// Determine additional ignore names from potential subclass
		final Collection< ? extends QName > additionalNames = getElementsToIgnore();
		final Collection< QName > ignoreNames;
		// The common case needs no allocation; the result is only read, so an immutable singleton
		// is enough.
		if ( additionalNames.isEmpty() ) {
			ignoreNames = Collections.singleton( namedValueFactory.getQName() );
		} else {
			// Combine with named values
			ignoreNames = new HashSet< QName >();
			ignoreNames.addAll( additionalNames );
			ignoreNames.add( namedValueFactory.getQName() );
		}

		return ignoreNames;
	}


	/**
	 * Get elements to ignore when retrieving sub-elements.
	 * 
	 * By default this is empty; subclasses that need to provide a list
	 * of elements override this method.
	 * 
	 * @return elements to filter, may be empty.
	 */
	protected Collection< ? extends QName > getElementsToIgnore() {
		// The default ignores nothing beyond named values; overrides run during construction, see
		// the DOM constructor.
		return Collections.emptyList();
	}


	@Override
	public Element createElement( final Document doc ) {
		// Superclasses build the element
		final Element element = super.createElement( doc );

		// Simply (re-)import the sub-elements
		for ( final Element e : getSubordinateElements() )
			element.appendChild( (Element)element.getOwnerDocument().importNode( e, true ) );
		return element;
	}


	@Override
	public StringBuilder buildString( final StringBuilder builder, final int indent ) {
		// Superclasses add information
		final StringBuilder buf = super.buildString( builder, indent );

    	// Lists only local names, not the content of the subordinate elements.
    	for ( final Element e : getSubordinateElements() )
    		StringUtil.toString( buf, "Subordinate element", e.getLocalName(), indent + 1 );
		return buf;
	}


	@Override
	public void clearSubordinateElements() {
		m_support.clearSubordinateElements();
	}


	@Override
	public Collection< ? extends Element > getSubordinateElements() {
		return m_support.getSubordinateElements();
	}


	@Override
	public void setSubordinateElements( final Collection< ? extends Element > sub ) {
		m_support.setSubordinateElements( sub );
	}


	@Override
	public void addSubordinateElements( final Collection< ? extends Element > sub ) {
		m_support.addSubordinateElements( sub );
	}


	@Override
	public void addSubordinateElement( final Element sub ) {
		m_support.addSubordinateElement( sub );
	}


	@Override
	public boolean removeSubordinateElement( final Element sub ) {
		return m_support.removeSubordinateElement( sub );
	}


	@Override
	public Element getAndRemoveSubordinateElement( final Namespace ns, final String name ) {
		return m_support.getAndRemoveSubordinateElement( ns, name );
	}


	/** Sub-ordinate element support. */
	private final SubordinateElements m_support = new SubordinateElementsImpl();
}
