package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.protocol.saml1.SAMLIdFormatValidator;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;
import internal.osp.oidp.configuration.xml.schema.TrustedSPSupplier;
import internal.osp.oidp.configuration.xml.schema.TrustedSPTemplateResolver;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A CFGIDP represents a WS-fed instance of an IDP service - i.e. a WS-fed Trust STS.
 */
public class CFGWsFedIDP
		extends CFGWsFedMeProvider
		implements HasReferenceValidation,
		HasAuthCards,
		TrustedSPSupplier<CFGWsFedSPAccessSettings,CFGWsFedTrustedSP,CFGWsFedTrustedSPTemplate,CFGAttribute>
{

	// /////////////////////////////////////////////////////////////////////////
	// Constant and Static Vars
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The XML tag for this element.
	 */
	private final static String TAG_NAME = "WSFedIDP";

	// /////////////////////////////////////////////////////////////////////////
	// Static Helpers
	// /////////////////////////////////////////////////////////////////////////

	private final static XMLBaseFactory<CFGWsFedIDP> FACTORY;
	static {
		// The factory is built in a static block from TAG_NAME, the same tag the default
		// constructor passes to super.
		FACTORY = new CFGFactoryBase<CFGWsFedIDP>(TAG_NAME) {
			@Override
			public CFGWsFedIDP newInstance(Element fromElement) {
				return new CFGWsFedIDP(fromElement);
			}
		};
	}

	/**
	 * @return the WSFedIDP factory...
	 */
	public static XMLBaseFactory<CFGWsFedIDP> getFactory() {
		return FACTORY;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Vars
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * list of trusted sp templates
	 */
	private final ConfigIdWithRefsAggregator<CFGWsFedTrustedSPTemplate> m_spTemplates;

	/**
	 * list of trusted sps
	 */
	private final ConfigIdWithRefsAggregator<CFGWsFedTrustedSP> m_trustedSPs;

	// /////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Default Constructor
	 */
	public CFGWsFedIDP() {
		super(TAG_NAME);

		// Both aggregators are created empty and owned by this IDP.
		m_spTemplates = new ConfigIdWithRefsAggregator(this);
		m_trustedSPs = new ConfigIdWithRefsAggregator(this);
	}

	/**
	 * Copy constructor.
	 *
	 * @param other object to be copied.
	 */
	public CFGWsFedIDP(CFGWsFedIDP other) {
		super(other);

		// The aggregators must exist before the loops below, because the add methods write into
		// them.
		m_spTemplates = new ConfigIdWithRefsAggregator(this);
		m_trustedSPs = new ConfigIdWithRefsAggregator(this);

		// Every template and SP is copied, so the new IDP shares no child objects with other.
		for (CFGWsFedTrustedSPTemplate template : other.getTrustedSPTemplates()) {
			addTrustedSPTemplate(new CFGWsFedTrustedSPTemplate(template));
		}

		for(CFGWsFedTrustedSP sp : other.getTrustedSPs()){
			addTrustedSP(new CFGWsFedTrustedSP(sp));
		}

	}

	/**
	 * Constructor that takes an input XML file.
	 *
	 * @param fromElement source xml element.
	 */
	@SuppressWarnings("unchecked")
	private CFGWsFedIDP(Element fromElement) {
		super(fromElement);

		// Templates and SPs are read from the element's children, each type through its own
		// factory.
		m_spTemplates = new ConfigIdWithRefsAggregator(this,newCollection(fromElement,CFGWsFedTrustedSPTemplate.getFactory()));
		m_trustedSPs = new ConfigIdWithRefsAggregator(this,newCollection(fromElement,CFGWsFedTrustedSP.getFactory()));
	}

	// /////////////////////////////////////////////////////////////////////////
	// Access
	// /////////////////////////////////////////////////////////////////////////

	protected ConfigIdWithRefsAggregator<CFGWsFedTrustedSPTemplate> getSPTemplateAggregator() {
		return m_spTemplates;
	}

	protected ConfigIdWithRefsAggregator<CFGWsFedTrustedSP> getSPAggregator() {
		return m_trustedSPs;
	}

	/**
	 * @return collection of TrustedSPTemplate instances configured for this IDP.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Collection<? extends CFGWsFedTrustedSPTemplate> getTrustedSPTemplates() {
		return getSPTemplateAggregator().getValues();
	}

	/**
	 * Duplicate a CFGWsFedTrustedSP.
	 *
	 * @param other CFGWsFedTrustedSP.
	 * @return the duplicated CFGWsFedTrustedSP.
	 */
	@Override
	public CFGWsFedTrustedSP duplicate(CFGWsFedTrustedSP other) { return new CFGWsFedTrustedSP(other); }

	/**
	 * Store a list of trusted sp templates.
	 *
	 * @param templates list of trusted sp templates to set.
	 */
	public void setTrustedSPTemplates(Collection<? extends CFGWsFedTrustedSPTemplate> templates) {
		getSPTemplateAggregator().setValues(templates);
	}

	/**
	 * Add a wsfed trusted sp template to the collection of trusted sp templates.
	 *
	 * @param template trusted sp template object to add.
	 */
	public void addTrustedSPTemplate(CFGWsFedTrustedSPTemplate template) {
		getSPTemplateAggregator().addValue(template);
	}

	/**
	 * Return a wsfed trusted sp template instance configured for this IDP.
	 *
	 * @param id template configuration id to return.
	 * @return the template configuration with the passed name.
	 */
	@Override
	public CFGWsFedTrustedSPTemplate getTrustedSPTemplate(String id){
		// The result is null when no template has this id.
		return getSPTemplateAggregator().getValue(id);
	}

	/**
	 * Remove a wsfed template instance configured for this IDP.
	 *
	 * @param id template id to remove.
	 * @return true if a template with the requested id was actually removed
	 */
	public boolean removeTrustedSPTemplate(String id) {
		// True only if a template with this id existed.
		return getSPTemplateAggregator().removeValue(id) != null;
	}

	public boolean removeTrustedSPTemplate(CFGWsFedTrustedSPTemplate template) {
		//noinspection SimplifiableIfStatement
		if (template == null)
			return false;

		return removeTrustedSPTemplate(template.getId());
	}

	/**
	 * Replace a wsfed template with another instance.
	 *
	 * @param newSPTemplate new sp template.
	 * @return true if the old wsfed template was replaced, otherwise false.
	 */
	public boolean replaceTrustedSPTemplate(CFGWsFedTrustedSPTemplate newSPTemplate) {
		// Removes the template with the same id, then adds the new one. It returns false when no
		// entry had that id, but the new template is still added.
		boolean replacedOldSPTemplate = removeTrustedSPTemplate(newSPTemplate);

		addTrustedSPTemplate(newSPTemplate);

		return replacedOldSPTemplate;
	}


	/**
	 * @return collection of TrustedSP instances configured for this IDP.
	 */
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Collection<? extends CFGWsFedTrustedSP> getTrustedSPs() {
		return getSPAggregator().getValues();
	}

	/**
	 * Store a list of trusted sps.
	 *
	 * @param sps list of trusted sps to set.
	 */
	public void setTrustedSPs(Collection<? extends CFGWsFedTrustedSP> sps) {
		getSPAggregator().setValues(sps);
	}

	/**
	 * Add a trusted sp to the collection of trusted sp.
	 *
	 * @param sp trusted sp object to add.
	 */
	public void addTrustedSP(CFGWsFedTrustedSP sp) {
		getSPAggregator().addValue(sp);
	}

	/**
	 * Remove a wsfed sp instance configured for this IDP.
	 *
	 * @param id sp id to remove.
	 * @return true if a sp with the requested id was actually removed
	 */
	public boolean removeTrustedSP(String id) {
		return getSPAggregator().removeValue(id) != null;
	}

	public boolean removeTrustedSP(CFGWsFedTrustedSP sp) {
		//noinspection SimplifiableIfStatement
		if (sp == null)
			return false;

		return removeTrustedSP(sp.getId());
	}

	/**
	 * Replace a wsfed sp with another instance.
	 *
	 * @param newSP new sp.
	 * @return true if the old wsfed sp was replaced, otherwise false.
	 */
	public boolean replaceTrustedSPTemplate(CFGWsFedTrustedSP newSP) {
		// Overload for trusted SPs. It removes the SP with newSP's id, then always adds newSP, and
		// returns whether an old SP existed.
		boolean replacedOldSP = removeTrustedSP(newSP);

		addTrustedSP(newSP);

		return replacedOldSP;
	}

	// /////////////////////////////////////////////////////////////////////////
	// HasElement
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Store this object into an existing XML Document. This method creates a new XML Element and appends it to a XML
	 * Document. Then it recursively creates sub elements that comprise the payload of this object.
	 *
	 * @param xmlDoc XML Document that will contain this instance.
	 * @return Created XML Element.
	 */
	@Override
	public Element createElement(Document xmlDoc) {
		Element element = super.createElement(xmlDoc);

		// Templates are appended before SPs. The XML constructor reads each kind by its own tag.
		append(element,getSPTemplateAggregator());
		append(element,getSPAggregator());

		return element;
	}

	// /////////////////////////////////////////////////////////////////////////
	// HasValidation
	// /////////////////////////////////////////////////////////////////////////

	private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.finalCollection(
					new ElementDefStaticChild(CFGWsFedTrustedSPTemplate.getFactory().getQName(),
							Cardinality.ZEROORMORE),
					new ElementDefStaticChild(CFGWsFedTrustedSP.getFactory().getQName(),
							Cardinality.ZEROORMORE)
			);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out) {
		out = super.getValidationItems(out);
		if (null != out) {
			out.addAll(VALIDATION_DEFINITIONS);
		}

		return out;
	}

	@Override
	public void validate(ValidationMessages messages) {
		// Pushes a context so every message is attributed to this IDP. The context is closed when
		// the block ends.
		try(ValidationMessages context = messages.pushContext(this)) {
			super.validate(context);
			validateTrustedSPTemplates(context);
			validateTrustedSPs(context);
		}
	}

	protected void validateTrustedSPTemplates(ValidationMessages messages)
	{
		// For now WSFed SP Templates are validated as Access Settings
		for (CFGWsFedTrustedSPTemplate template : getTrustedSPTemplates()) {
			// Disabled templates are skipped and produce no messages.
			if (!template.isEnabled()) {
				continue;
			}

			try(ValidationMessages context = messages.pushContext(template)) {
				// Passing isTemplate true skips the attribute-map requirement.
				validateAccessSettings(context, template.getAccessSettings(), true);
			}
		}

	}

	/**
	 * For now, WsFed sps are validated as AccessSettings
	 * @param messages messages.
	 */
	protected void validateTrustedSPs(ValidationMessages messages)
	{
		for(CFGWsFedTrustedSP sp : getTrustedSPs()){
			if (!sp.isEnabled()) {
				continue;
			}

			// preInitSP keeps the stored SP. Context and disabling apply to it, not to the
			// temporary copy.
			CFGWsFedTrustedSP preInitSP = sp;
			// Check if we should apply a template
			if (StringUtil.isDefined(sp.getTemplateRefId())) {
				CFGWsFedTrustedSPTemplate template = getTrustedSPTemplate(sp.getTemplateRefId());
				// An SP whose template is missing or disabled is skipped here without a message.
				if (null == template || !template.isEnabled())
					continue;

				// The template is applied to a copy, so validation never changes the stored SP.
				sp = new CFGWsFedTrustedSP(sp);
				sp.applyTemplate(template);
			}

			try(ValidationMessages context = messages.pushNestedEntityContext(preInitSP)) {
				// The SP's own validation runs in the nested entity context.
				sp.validate(context);
				validateAccessSettings(context,sp.getAccessSettings(),false);

				// Disables the stored SP when this context holds an error.
				ConfigUtil.disableIfError(preInitSP,context);
			}

		}
	}

	protected void validateAccessSettings(ValidationMessages messages, CFGWsFedSPAccessSettings accessSettings, boolean isTemplate)
	{
		if (null != accessSettings) {
			try(ValidationMessages context = messages.pushContext(accessSettings)) {
				accessSettings.validate(context,isTemplate);

				// make sure all format refs are valid references or format strings
				accessSettings.validateSP(context, SAMLIdFormatValidator.INSTANCE, isTemplate);

				if (!isTemplate && !StringUtil.isDefined(accessSettings.getAttributeMapRefId())) {
					// When errors are mitigated, a missing map is only a warning and an empty map
					// is used. Otherwise it is an error.
					if (context.isMitigateErrors())
						context.addWarning("Missing reference to assertion attribute map. An empty map will be used.");
					else
						context.addError("Missing reference to assertion attribute map.");
				}
			}
		}
	}

	/**
	 * The reference check runs separately from the structural validate. The resolver can resolve
	 * this IDP's templates as well as refResolver's targets.
	 */
	public void validate(ReferenceResolver refResolver, ValidationMessages mv) {
		try(ValidationMessages context = mv.pushContext(this)) {
			TrustedSPTemplateResolver tspResolver = new TrustedSPTemplateResolver(this, refResolver);

			ReferenceUtil.validate(tspResolver,context, getSPTemplateAggregator());
			ReferenceUtil.validate(tspResolver,context, getSPAggregator());
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// HasAuthCard
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public CFGAuthCard getAuthCard(String refId) {
		// Searches the cards collected from every trusted SP.
		return (CFGAuthCard) CollectionUtil.findById(refId, getAllAuthCards());
	}

	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards() {
		// Only trusted SPs supply auth cards. Templates are not searched.
		return CFGUtil.getAllAuthCards(getTrustedSPs());
	}

	// /////////////////////////////////////////////////////////////////////////
	// HasStringBuilder
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Deep String representation of this object that includes details of the contained AccessSettings.
	 *
	 * @param sb    String builder.
	 * @param level A verbosity level that may be used to limit what output is generated.
	 * @return String builder with the appended string representation of this object, same object passed into the
	 * methods.
	 */
	@Override
	public StringBuilder buildString(StringBuilder sb, int level) {

		sb = super.buildString(sb, level);

		// Children are printed one level deeper than the IDP itself.
		StringUtil.toString(sb, getSPTemplateAggregator(), level + 1);
		StringUtil.toString(sb, getSPAggregator(), level + 1);

		return sb;
	}
}
