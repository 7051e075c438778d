package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.Collection;

/**
 * Child items kept by identifier whose references are checked with the aggregator: checking the
 * references of the aggregator checks those of each item that has references.
 * <p>
 * Validation reports identifiers held by more than one item, unless the aggregator is made without
 * that check (for items whose owner checks their identifiers over a wider set).
 *
 * @param <T> the kind of child item
 */
public class ConfigIdWithRefsAggregator<T> extends ConfigIdAggregator<T> implements HasReferenceValidation {

    private final boolean m_uniqueIds;

    /**
     * An empty aggregator that reports repeated identifiers.
     *
     * @param owner the item that holds the children
     */
    public ConfigIdWithRefsAggregator(XMLBase owner) {
        this(owner, true);
    }

    /**
     * An aggregator holding the items, that reports repeated identifiers.
     *
     * @param owner the item that holds the children
     * @param values the children, in order; null for none
     */
    public ConfigIdWithRefsAggregator(XMLBase owner, Collection<? extends T> values) {
        this(owner, true, values);
    }

    /**
     * An empty aggregator.
     *
     * @param owner the item that holds the children
     * @param uniqueIds whether validation reports identifiers held by more than one item
     */
    public ConfigIdWithRefsAggregator(XMLBase owner, boolean uniqueIds) {
        super(owner);
        m_uniqueIds = uniqueIds;
    }

    /**
     * An aggregator holding the items.
     *
     * @param owner the item that holds the children
     * @param uniqueIds whether validation reports identifiers held by more than one item
     * @param values the children, in order; null for none
     */
    public ConfigIdWithRefsAggregator(XMLBase owner, boolean uniqueIds, Collection<? extends T> values) {
        super(owner, values);
        m_uniqueIds = uniqueIds;
    }

    /**
     * Validates each child, and reports repeated identifiers when the aggregator checks them.
     */
    @Override
    public void validate(ValidationMessages messages) {
        if (m_uniqueIds) {
            super.validate(messages);
        } else {
            for (T value : getValues()) {
                if (value instanceof HasValidation) {
                    ((HasValidation) value).validate(messages);
                }
            }
        }
    }

    /**
     * Checks the references of each child that has references.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        for (T value : getValues()) {
            if (value instanceof HasReferenceValidation) {
                ((HasReferenceValidation) value).validate(resolver, messages);
            }
        }
    }
}
