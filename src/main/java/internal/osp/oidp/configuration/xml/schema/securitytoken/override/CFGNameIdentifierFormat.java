/*
 * Holds a name identifier format string as a configuration element whose text content is the
 * format, and converts it to and from a DOM element and an indented debug string. The shared
 * factory builds instances from parsed elements through the private constructor, which reads the
 * element text. createElement writes that same value back as text, and the validation items
 * require trimmed content to be present.
 */
package internal.osp.oidp.configuration.xml.schema.securitytoken.override;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ContentDefTrimmedItem;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NameIdentifierFormat configuration type.
 */
public class CFGNameIdentifierFormat
        extends CFGXmlBase {

    private static final String TAG_NAME = "NameIdentifierFormat";
    /**
     * The single shared factory that parent types such as CFGProtocol pass to their generic
     * child-parsing helpers; it maps each matched element to the private constructor.
     */
    private static final XMLBaseFactory<CFGNameIdentifierFormat> FACTORY = new CFGFactoryBase<CFGNameIdentifierFormat>(TAG_NAME) {
        @Override
        public CFGNameIdentifierFormat newInstance(Element element) {
            return new CFGNameIdentifierFormat(element);
        }
    };

    public CFGNameIdentifierFormat() {
        super(TAG_NAME);
    }

    public CFGNameIdentifierFormat(String strFormat) {
        this();

        setFormat(strFormat);
    }

    /**
     * The base class is given the element first, and only then is the text content read and routed
     * through setFormat, so parsed and programmatic values are stored the same way.
     */
    private CFGNameIdentifierFormat(Element element) {
        super(element);

        setFormat(XMLUtil.getText(element));
    }

    public static XMLBaseFactory<CFGNameIdentifierFormat> getFactory() {
        return FACTORY;
    }

    private String m_strFormat;

    public String getFormat() {
        return m_strFormat;
    }

    public void setFormat(String strFormat) {
        // Every write goes through StringUtil.notEmpty, including the constructors, so getFormat
        // only ever returns what that helper yields.
        m_strFormat = StringUtil.notEmpty(strFormat);
    }


    /**
     * The singleton adds one rule to the inherited ones: the element content, trimmed, is
     * required.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = Collections.singleton(ContentDefTrimmedItem.REQUIRED_INSTANCE);
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out) {
        // The base items come first and this type's rule is appended after them; if the base
        // returns null, nothing is added and null is passed on.
        out = super.getValidationItems(out);
        if (null != out) {
            out.addAll(VALIDATION_DEFINITIONS);
        }
        return out;
    }


    @Override
    public Element createElement(Document document) {
        Element out = super.createElement(document);
        // The format is written as the element's text, the inverse of the parsing constructor, so
        // a round trip keeps the value.
        XMLUtil.setText(out, getFormat());
        return out;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int indent) {
        buffer = super.buildString(buffer, indent);
        // The indent is increased by one so the Format line nests under whatever header the base
        // class wrote.
        StringUtil.toString(buffer, "Format", getFormat(), indent + 1);
        return buffer;
    }

}
