/*
 * Reads an ImageSet element into an identifier, a display name, an enabled flag and a map from
 * normalised locale tag to image source, and writes the same shape back. The element constructor
 * fills the map from each Image child. It passes each locale through toKey, so differently spelled
 * tags share one key, and it records an image without a source as a construction error instead of
 * storing it. validate then checks an enabled set for an identifier and at least one image, while
 * getValidationItems supplies the static attribute and child rules.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A set of images that stand for one picture in several languages, referenced by its identifier:
 *
 * <pre>
 * &lt;cfgo:ImageSet id="logo" name="Logo"&gt;
 *     &lt;cfgo:Image src="images/logo.png"/&gt;
 *     &lt;cfgo:Image locale="de" src="images/logo_de.png"/&gt;
 * &lt;/cfgo:ImageSet&gt;
 * </pre>
 *
 * An image without a locale is the one used for languages that have none of their own.
 */
public class CFGOImageSet extends XMLBase implements HasId, HasIsEnabled {

    public static final String TAG_NAME = "ImageSet";

    private static final String TAG_IMAGE = "Image";
    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_LOCALE = "locale";
    private static final String ATTR_SRC = "src";

    /** The key of the image for any language. */
    private static final String NO_LOCALE = "";

    private static final XMLBaseFactory<CFGOImageSet> FACTORY =
            new XMLBaseFactoryImpl<CFGOImageSet>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOImageSet newInstance(Element element) {
                    return new CFGOImageSet(element);
                }
            };

    public static XMLBaseFactory<CFGOImageSet> getFactory() {
        return FACTORY;
    }

    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_ID),
                new AttrDefString(ATTR_NAME),
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new ElementDefStaticChild(TAG_IMAGE, CFGOConstants.CFGO_NS, Cardinality.ONEORMORE)
            });

    private final String m_id;
    private final String m_name;
    private final boolean m_enabled;
    /** Image source by locale tag; {@link #NO_LOCALE} for the image of any language. */
    private final Map<String, String> m_images = new LinkedHashMap<>();

    /**
     * Copy constructor.
     */
    public CFGOImageSet(CFGOImageSet other) {
        super(other);
        m_id = other.m_id;
        m_name = other.m_name;
        m_enabled = other.m_enabled;
        // The entries are copied into this instance's own map, so the two instances never share a
        // map.
        m_images.putAll(other.m_images);
    }

    private CFGOImageSet(Element element) {
        super(element);
        // An identifier that ends up null is what validate reports as missing for an enabled set;
        // the image error message below may then show null.
        m_id = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID));
        m_name = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME));
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        // Only Image children in the set's own namespace are read; any other children are ignored
        // here.
        for (Element image : XMLUtil.getChildElementsNS(element, getNamespace(), TAG_IMAGE)) {
            final String locale = XMLUtil.getAttributeNS(image, Namespace.NULL, ATTR_LOCALE);
            final String src = XMLUtil.getAttributeNS(image, Namespace.NULL, ATTR_SRC);
            if (StringUtil.isDefined(src)) {
                // Keys are normalised, so locale="de_de" and locale="de-DE" both land on de-DE. A
                // later image with an existing key replaces the earlier source but keeps the
                // earlier position in the map.
                m_images.put(toKey(locale), src.trim());
            } else {
                // A sourceless image is not stored; the error goes to the base's construction
                // messages.
                getConstructionMessages().addConstructionError("Image without a source in image set '" + m_id + "'.");
            }
        }
    }

    private static String toKey(String locale) {
        // Trims the tag and changes underscores to hyphens before parsing, so "en_GB" becomes
        // en-GB. A tag that Locale.forLanguageTag cannot parse at all gives the root locale, whose
        // tag is "und", not NO_LOCALE. A missing or blank locale gives NO_LOCALE.
        return StringUtil.isDefined(locale) ? Locale.forLanguageTag(locale.trim().replace('_', '-')).toLanguageTag() : NO_LOCALE;
    }

    @Override
    public String getId() {
        return m_id;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, m_id);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, m_name);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        for (Map.Entry<String, String> image : m_images.entrySet()) {
            final Element child = XMLUtil.appendChildNS(element, getNamespace(), TAG_IMAGE);
            // The any-language image is written without a locale attribute, so reading the element
            // back maps it to NO_LOCALE again.
            if (!NO_LOCALE.equals(image.getKey())) {
                XMLUtil.setAttributeNS(child, Namespace.NULL, ATTR_LOCALE, image.getKey());
            }
            XMLUtil.setAttributeNS(child, Namespace.NULL, ATTR_SRC, image.getValue());
        }
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * An enabled set needs an identifier and at least one image.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // A disabled set skips all validation, including the base checks.
        if (m_enabled) {
            // try-with-resources closes the entity context after the checks, so the errors below
            // are added inside it.
            try (ValidationMessages context = messages.pushEntityContext(this)) {
                super.validate(context);
                if (m_id == null) {
                    context.addError("Missing identifier of the image set.");
                }
                if (m_images.isEmpty()) {
                    context.addError("The image set has no image.");
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Id", m_id, indent + 1);
        StringUtil.toString(sb, "Name", m_name, indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        StringUtil.toString(sb, "Locale", "Image", m_images, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_name, Boolean.valueOf(m_enabled), m_images);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOImageSet other = (CFGOImageSet) obj;
        // Map.equals ignores order, so two sets with the same images in a different order are
        // equal.
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_name, other.m_name) && m_enabled == other.m_enabled
                && m_images.equals(other.m_images);
    }
}
