package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.saml2.SAML2IdFormatValidator;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormat;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SP access settings add a regular expression for extracting the user name.
 */
public class CFGWsFedSPAccessSettings extends CFGWsFedAccessSettings<CFGWsFedSPAccessSettings>
{
    private static final String ATTR_NAME_EXTRACTION = "nameExtractionPattern";
    private static final String NAME_EXTRACTION_PATTERN_DEFAULT = "(.*)@.*";
    private static final XMLBaseFactory<CFGWsFedSPAccessSettings> FACTORY = new CFGFactoryBase<CFGWsFedSPAccessSettings>("AccessSettings")
    {
        @Override
        public CFGWsFedSPAccessSettings newInstance(Element element)
        {
            return new CFGWsFedSPAccessSettings(element);
        }
    };

    public static XMLBaseFactory<CFGWsFedSPAccessSettings> getFactory()
    {
        return FACTORY;
    }

    private final TemplateStringValue m_nameExtractionExpression = new TemplateStringValue(ATTR_NAME_EXTRACTION, NAME_EXTRACTION_PATTERN_DEFAULT);

    /**
     * Base constructor.
     */
    public CFGWsFedSPAccessSettings()
    {
        super("AccessSettings");
    }

    /**
     * Copy constructor
     *
     * @param element a different access settings instance to copy
     */
    public CFGWsFedSPAccessSettings(CFGWsFedSPAccessSettings element)
    {
        super(element);
        // Copies the whole template value, not just the current string, so the isSet state carries
        // over.
        getNameExtractionPatternValue().copy(element.getNameExtractionPatternValue());
    }

    private CFGWsFedSPAccessSettings(Element element)
    {
        super(element);
        getNameExtractionPatternValue().set(element);
    }

    protected TemplateStringValue getNameExtractionPatternValue()
    {
        return m_nameExtractionExpression;
    }


    /**
     * Determines if this access setting object has any settings defined or not.
     *
     * @return true iff no settings defined.
     */
    @Override
    public boolean isEmpty()
    {
        // Empty only when the parent is empty and no pattern was explicitly set. The default alone
        // does not count.
        return super.isEmpty() && !getNameExtractionPatternValue().isSet();
    }


    /**
     * Applies the given template to this access settings object, overwriting field values from {@code template}'s respective fields.
     *
     * @param template the template defining which field values to use.
     */
    @Override
    public void applyTemplate(CFGWsFedSPAccessSettings template)
    {
        super.applyTemplate(template);
        // Parent fields are applied first, then the pattern from the template.
        getNameExtractionPatternValue().applyTemplate(template.getNameExtractionPatternValue());
    }

    @Override
    public CFGWsFedSPAccessSettings cloneTemplate()
    {
        return new CFGWsFedSPAccessSettings(this);
    }

    public String getNameExtractionPattern()
    {
        return getNameExtractionPatternValue().get();
    }

    public void setNameExtractionPattern(String nameExtractionPattern)
    {
        getNameExtractionPatternValue().set(nameExtractionPattern);
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new AttrDefString(ATTR_NAME_EXTRACTION),
            CFGIdFormat.ELEMENT_DEF_ZERO_OR_ONE);

    /**
     * Returns a collection of definitions used to validate this element during deserialization.
     *
     * @param result Optional container in which to place the items.
     * @return The list of validation definitions for this element.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result)
    {
        result = super.getValidationItems(result);
        if(null != result) result.addAll(VALIDATION_DEFINITIONS);
        return result;
    }


    /**
     * Not an override of validate(ValidationMessages). isHostedSP is passed only to validateSP.
     */
    public void validate(ValidationMessages messages, boolean isHostedSP)
    {
        try(ValidationMessages mca = messages.pushContext(this))
        {
            super.validate(mca);

            // An undefined pattern is not compiled and produces no message.
            if(StringUtil.isDefined(getNameExtractionPattern())) try
            {
                // Compiled only to check the syntax; the compiled Pattern is discarded.
                Pattern.compile(getNameExtractionPattern());
            }
            catch(PatternSyntaxException ex)
            {
                if(mca.isMitigateErrors())
                {
                    mca.addWarning("The name extraction regular expression is invalid: " + ex.getMessage() + ". The pattern will be " +
                            "ignored; WS-FED usernames will likely be incorrect.");
                    // Clears the invalid pattern so later use cannot throw. Validation thus
                    // changes this object, and a second pass adds no warning.
                    setNameExtractionPattern(null);
                }
                else
                {
                    mca.addError("The name extraction regular expression is invalid: " + ex.getMessage());
                }
            }

            // Runs even when the pattern check reported an error.
            validateSP(mca, SAML2IdFormatValidator.INSTANCE, isHostedSP);
        }
    }

    /**
     * Creates a new DOM Element for this object.
     *
     * @param owner the owner document on which to create the element.
     * @return The new element.
     */
    @Override
    public Element createElement(Document owner)
    {
        Element result = super.createElement(owner);

        getNameExtractionPatternValue().append(result);

        return result;
    }

    /**
     * Builds a human readable string representation of this object.
     *
     * @param result        The string to which to append builder to.
     * @param indentFactor  the identation level outputed
     * @return this buildString for chaining
     */
    @Override
    public StringBuilder buildString(StringBuilder result, int indentFactor)
    {
        result = super.buildString(result, indentFactor);
        StringUtil.toString(result, "Name extraction pattern", getNameExtractionPatternValue(), indentFactor + 1);
        return result;
    }
}
