/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * Definition of the text content of an element, taken without surrounding blanks. Subclasses
 * check the form of the text.
 */
public class ContentDefTrimmedItem implements ValidationItem {

    /** Content that must hold some text other than blanks. */
    public static final ContentDefTrimmedItem REQUIRED_INSTANCE = new ContentDefTrimmedItem(Required.REQUIRED);

    private final Required m_required;

    /**
     * @param required whether the element must hold text; null for optional
     */
    protected ContentDefTrimmedItem(Required required) {
        m_required = (required != null) ? required : Required.OPTIONAL;
    }

    public boolean isRequired() {
        return m_required == Required.REQUIRED;
    }

    /**
     * Reports missing required text and lets the subclass check text that is present.
     */
    @Override
    public void validate(Element element, ValidationMessages messages) {
        String text = XMLUtil.getText(element);
        text = (text != null) ? text.trim() : "";
        if (text.isEmpty()) {
            if (isRequired()) {
                messages.addError("Missing required content of element <" + element.getNodeName() + ">.");
            }
        } else {
            validateContent(text, messages);
        }
    }

    /**
     * Checks text that is present, without surrounding blanks. Any text fits this definition;
     * subclasses restrict it.
     */
    protected void validateContent(String text, ValidationMessages messages) {
        // any text is allowed
    }
}
