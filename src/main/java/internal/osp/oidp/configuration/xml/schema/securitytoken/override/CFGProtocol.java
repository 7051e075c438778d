/*
 * Represents one Protocol entry: an optional type attribute plus at most one name identifier
 * format child and at most one name identifier value child. Parsing goes through each child type's
 * shared factory, so nested elements become CFGNameIdentifierFormat and CFGNameIdentifierValue
 * objects owned by this instance. createElement rebuilds the same structure in order: the
 * attribute, then the format child, then the value child. CFGSecurityTokenModifiers groups these
 * entries and uses getType as a case-insensitive key.
 */
package internal.osp.oidp.configuration.xml.schema.securitytoken.override;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Protocol configuration object
 */
public class CFGProtocol
        extends CFGXmlBase {

    private static final String TAG_NAME = "Protocol";
    private static final String ATTR_TYPE = "type";
    /**
     * The container type passes this factory to its collection helper so that every Protocol child
     * element is built through the private constructor.
     */
    private static final XMLBaseFactory<CFGProtocol> FACTORY = new CFGFactoryBase<CFGProtocol>(TAG_NAME) {
        @Override
        public CFGProtocol newInstance(Element element) {
            return new CFGProtocol(element);
        }
    };

    public CFGProtocol() {
        super(TAG_NAME);
    }

    /**
     * The type attribute is read first, then the two optional children; either child reference may
     * be null when the element has none.
     */
    private CFGProtocol(Element element) {
        super(element);

        setType(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TYPE));
        // Each child is found and built by the factory of its own class, so the parsing rules for
        // a child stay in that child class.
        setNameIdentifierFormat(newInstance(element, CFGNameIdentifierFormat.getFactory()));
        setNameIdentifierValue(newInstance(element, CFGNameIdentifierValue.getFactory()));
    }

    /**
     * Returns Protocol factory.
     *
     * @return A protocol factory.
     */
    public static XMLBaseFactory<CFGProtocol> getFactory() {
        return FACTORY;
    }

    private String m_strType;

    /**
     * Returns Protocol type.
     *
     * @return Protocol type.
     */
    public String getType() {
        return m_strType;
    }

    /**
     * Sets Protocol type.
     * @param strType Protocol type.
     */
    public void setType(String strType) {
        // The type is the key that CFGSecurityTokenModifiers matches case-insensitively, so
        // changing it after the protocol has been stored affects later lookups and replacements.
        m_strType = StringUtil.notEmpty(strType);
    }


    private CFGNameIdentifierFormat m_format;

    /**
     * Returns Name ID Format configuration object.
     *
     * @return A Name ID Format configuration object.
     */
    public CFGNameIdentifierFormat getNameIdentifierFormat() { return m_format; }

    /**
     * Sets Name ID Format configuration object.
     * @param format A Name ID Format configuration object.
     */
    public void setNameIdentifierFormat(CFGNameIdentifierFormat format) {
        // The reference is stored as given, with no copy and no null check, so null clears the
        // child.
        m_format = format;
    }


    /**
     * Like the format child, this is optional (ZEROORONE in the validation items), and the setter
     * stores the reference as given.
     */
    private CFGNameIdentifierValue m_value;
    public CFGNameIdentifierValue getNameIdentifierValue() { return m_value; }
    public void setNameIdentifierValue(CFGNameIdentifierValue value) {
        m_value = value;
    }


    /**
     * The child rules take their qualified names from each child factory, so building this
     * constant also initializes those child classes.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[] {
            new AttrDefString(ATTR_TYPE),
            new ElementDefStaticChild(CFGNameIdentifierFormat.getFactory().getQName(), Cardinality.ZEROORONE),
            new ElementDefStaticChild(CFGNameIdentifierValue.getFactory().getQName(), Cardinality.ZEROORONE)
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
        // The attribute is written with no namespace, the same form the parsing constructor reads.
        XMLUtil.setAttributeNS(out, Namespace.NULL, ATTR_TYPE, getType());
        // The format child is appended before the value child, the same order in which the
        // validation items list them.
        append(out, getNameIdentifierFormat());
        append(out, getNameIdentifierValue());
        return out;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int indent) {
        buffer = super.buildString(buffer, indent);
        StringUtil.toString(buffer, "Type", getType(), indent + 1);
        // The child objects are rendered one indent deeper through StringUtil, so each nests its
        // own fields under this protocol.
        StringUtil.toString(buffer, getNameIdentifierFormat(), indent + 1);
        StringUtil.toString(buffer, getNameIdentifierValue(), indent + 1);
        return buffer;
    }

}
