/*
 * Models a name identifier value element: a type attribute that says whether the text is a
 * constant or an attribute reference, plus the text value itself. The nested enum maps each type
 * to its lowercase XML form and back, and any unknown or missing text falls back to CONSTANT. The
 * constructors and setters normalize a null type to CONSTANT and pass the value through
 * StringUtil.notEmpty, whether it is parsed from an element by the factory or set directly.
 * createElement writes the type attribute and the text back, and buildString renders both fields.
 */
package internal.osp.oidp.configuration.xml.schema.securitytoken.override;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ContentDefTrimmedItem;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NameIdentifierValue configuration type.
 */
public class CFGNameIdentifierValue
        extends CFGXmlBase {
    public static final long serialVersionUID = 10102011001L;

    private static final String TAG_NAME = "NameIdentifierValue";
    private static final String ATTR_TYPE = "type";
    /**
     * Each constant carries its XML spelling: CONSTANT is "constant" and ATTRIBUTE is "attribute".
     */
    public enum IdentifierType implements XMLEnum<IdentifierType> {
        CONSTANT("constant"),
        ATTRIBUTE("attribute");
        private final String xml;
        IdentifierType(String xml) {
            this.xml = xml;
        }
        public String toXml() {
            return xml;
        }
        /**
         * This is an instance method required by XMLEnum, so it can be called on any constant.
         * Matching ignores case, so "ATTRIBUTE" yields ATTRIBUTE, while null or an unmatched
         * string such as "other" yields CONSTANT.
         */
        public IdentifierType fromXml(String strXml) {
            IdentifierType out = CONSTANT;
            if (null != strXml) {
                for(IdentifierType item : IdentifierType.values()) {
                    if (item.toXml().equalsIgnoreCase(strXml)) {
                        out = item;
                        break;
                    }
                }
            }
            return out;
        }
        /**
         * values() returns a new array on each call, so callers may change the result without
         * affecting the enum.
         */
        public IdentifierType[] enumValues() {
            return values();
        }
    }
    /**
     * This is the single fallback used by the field initializer and by setType whenever it is
     * given null.
     */
    private static final IdentifierType TYPE_VALUE_DEFAULT = IdentifierType.CONSTANT;

    private static final XMLBaseFactory<CFGNameIdentifierValue> FACTORY = new CFGFactoryBase<CFGNameIdentifierValue>(TAG_NAME) {
        @Override
        public CFGNameIdentifierValue newInstance(Element element) {
            return new CFGNameIdentifierValue(element);
        }
    };

    public CFGNameIdentifierValue() {
        super(TAG_NAME);

        // Passing null resets the type to the default, CONSTANT, through setType's null check.
        setType(null);
    }
    /**
     * A null enType still ends up as CONSTANT, because setType replaces null with the default.
     */
    public CFGNameIdentifierValue(IdentifierType enType, String strValue) {
        this();

        setType(enType);
        setValue(strValue);
    }

    private CFGNameIdentifierValue(Element element) {
        super(element);

        // The type attribute is read without a namespace and falls back to CONSTANT when it is
        // absent. The element text then becomes the value.
        setType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TYPE, IdentifierType.CONSTANT));
        setValue(XMLUtil.getText(element));
    }

    public static XMLBaseFactory<CFGNameIdentifierValue> getFactory() {
        return FACTORY;
    }

    /**
     * The field starts at the default, so getType never returns null, even before any constructor
     * body runs setType.
     */
    private IdentifierType m_strType = TYPE_VALUE_DEFAULT;
    public IdentifierType getType() {
        return m_strType;
    }
    public void setType(IdentifierType strType) {
        m_strType = null != strType ? strType : TYPE_VALUE_DEFAULT;
    }

    private String m_strValue;
    public String getValue() {
        return m_strValue;
    }
    public void setValue(String strValue) {
        m_strValue = StringUtil.notEmpty(strValue);
    }

    /**
     * The enum rule for the type attribute comes first, and the rule requiring trimmed content
     * comes second. finalCollection wraps the array once, when the class is initialized.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[] {
        new AttrDefEnum(ATTR_TYPE, IdentifierType.ATTRIBUTE).defaultValue(IdentifierType.CONSTANT),
                ContentDefTrimmedItem.REQUIRED_INSTANCE
    });
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out) {
        out = super.getValidationItems(out);
        if (null != out) {
            out.addAll(VALIDATION_DEFINITIONS);
        }
        return out;
    }

    @Override
    public Element createElement(Document document) {
        Element out = super.createElement(document);
        // CONSTANT is passed as the attribute's default alongside the actual type, matching the
        // default used when the attribute is parsed.
        XMLUtil.setAttributeNS(out, Namespace.NULL, ATTR_TYPE, getType(), IdentifierType.CONSTANT);
        XMLUtil.setText(out, getValue());
        return out;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int indent) {
        buffer = super.buildString(buffer, indent);
        // getType is never null (see the field initializer), so calling toXml here cannot hit a
        // null type.
        StringUtil.toString(buffer, "Type", getType().toXml(), indent + 1);
        StringUtil.toString(buffer, "Value", getValue(), indent + 1);
        return buffer;
    }

}
