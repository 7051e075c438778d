package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * Plugin with subordinate elements and references. Validation runs in two phases: structural
 * checks first, then reference checks once a resolver is available.
 */
public abstract class CFGPluginBaseWithSubAndRef extends CFGPluginBaseWithSub implements HasReferenceValidation {

	/**
	 * Construct a new instance with the supplied values.
	 * 
	 * @param id identifier.
	 * @param prefix namespace prefix (may be null).
	 * @param displayName display name (may be null)
	 * @param refTypes collection of reference types.
	 * @param element tag name.
	 */
	protected CFGPluginBaseWithSubAndRef( final String id, final String prefix, 
			final String displayName, final Collection< ? extends ReferenceType > refTypes, 
			final String element ) {
		super( id, prefix, displayName, element );
		m_referenceManager = new ReferenceManager( (XMLBase)this, refTypes );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source source instance.
	 */
	protected CFGPluginBaseWithSubAndRef( final CFGPluginBaseWithSubAndRef source ) {
		this( null, source );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param id used in place of the source id (optional).
	 * @param source source instance.
	 */
	protected CFGPluginBaseWithSubAndRef( final String id, final CFGPluginBaseWithSubAndRef source ) {
		super( id, source );
		// The copy gets its own manager bound to this instance and built from the source's
		// manager.
		m_referenceManager = new ReferenceManager( this, source.getReferenceManager() );
	}


	/**
	 * XML DOM constructor.
	 * 
	 * Call via the factory mechanism.
	 * 
	 * @param element element from which to initialize.
	 * @param refTypes reference types.
	 */
	protected CFGPluginBaseWithSubAndRef( final Element element, final 
			Collection< ? extends ReferenceType > refTypes ) {
		super( element );
		// References are read from the element here, and getElementsToIgnore keeps them out of the
		// subordinate elements, so they are not held twice.
		m_referenceManager = new ReferenceManager( (XMLBase)this, refTypes, element );
	}


	/**
	 * Get the reference manager.
	 * 
	 * @return reference manager instance.
	 */
	protected ReferenceManager getReferenceManager() {
		return m_referenceManager;
	}


	@Override
	public void validate( final ValidationMessages messageLog ) {
		// Superclass checks and local reference checks are logged under the same context.
		try ( final ValidationMessages messages = messageLog.pushContext( this ) ) {
			super.validate( messages );
			getReferenceManager().validate( messages );
		}		
	}


	/**
	 * Complete a validation that requires references to be resolved.
	 * 
	 * @param refResolver reference resolver.
	 * @param messageLog logger for validation messages.
	 */
	public void validate( final ReferenceResolver refResolver, final ValidationMessages messageLog ) {
		// The second phase checks only references, against the resolver; the superclass validation
		// is not repeated.
		try ( final ValidationMessages messages = messageLog.pushContext( this ) ) {
			getReferenceManager().validate( refResolver, messages );
		}		
	}
	
	@Override
	protected Collection< ? extends QName > getElementsToIgnore() {
		// Called from the superclass DOM constructor before the reference manager is assigned, so
		// this uses only the static factory.
		return Collections.singleton( CFGOReference.getFactory().getQName() );
	}


	@Override
	protected void firstContent( final Element parent ) {
		// References are appended before the superclass content, so they come first in the
		// element.
		append( parent, getReferenceManager() );
		super.firstContent( parent );
	}


	@Override
	public StringBuilder buildString( final StringBuilder builder, final int indent ) {
		final StringBuilder buf = super.buildString( builder, indent );
		StringUtil.toString( buf, getReferenceManager(), indent + 1 );
		return buf;
	}


	/** Reference manager. */
	private final ReferenceManager m_referenceManager;
}
