package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;

/**
 * An item validated in two passes: first on its own (see {@link HasValidation}), then, once the
 * whole configuration is read, its references against a resolver.
 */
public interface HasReferenceValidation extends HasValidation {

    /**
     * Checks that the references of this item, and of the items it holds, resolve.
     */
    void validate(ReferenceResolver resolver, ValidationMessages messages);
}
