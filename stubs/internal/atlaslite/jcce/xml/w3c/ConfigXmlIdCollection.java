/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A collection element whose children are known by their identifiers, which must be unique.
 *
 * @param <T> the kind of child item
 */
public abstract class ConfigXmlIdCollection<T extends XMLBase & HasId> extends ConfigXmlCollection<T> {

    /**
     * @param values    the children, held as given; null for none
     * @param localName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigXmlIdCollection(Collection<? extends T> values, String localName, Namespace namespace) {
        super(values, localName, namespace);
    }

    /**
     * Copies another collection, with copies of its children.
     */
    protected ConfigXmlIdCollection(ConfigXmlCollection<? extends T> other) {
        super(other);
    }

    protected ConfigXmlIdCollection(Element element) {
        super(element);
    }

    /**
     * Validates each child and reports identifiers held by more than one child.
     */
    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        validateNoDuplicateIds(messages, getValues());
    }
}
