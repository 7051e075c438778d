package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.ConfigBase;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;

import java.util.Collection;

/**
 * Base class for all configuration beans that support specializing from/to parent
 *
 */
public abstract class CFGConfigBase extends ConfigBase implements HasReferenceValidation {

    protected CFGConfigBase(String sItem) {
        super(sItem);
    }

    protected CFGConfigBase(CFGConfigBase parent) {
        super(parent);
    }

    @Override
    public String getValidationName() {
        // The type identifier doubles as the name shown in validation messages, so all items of
        // the same type report under one name.
        return getTypeIdentifier();
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void validate(ValidationMessages messages) {
    }

    /**
     * Perform null-safe validation on this config item
     */
    protected void validate(ValidationMessages messages, HasValidation itemToValidate) {
        // A null item is skipped silently; being absent is not treated as a validation error here.
        if (itemToValidate != null) {
            itemToValidate.validate(messages);
        }
    }

    /**
     * Perform null-safe validation on all individual items in collection
     */
    protected void validate(ValidationMessages messages, Collection<? extends HasValidation> itemsToValidate) {
        // Only the collection itself may be null; each element in a non-null collection is called
        // directly, so elements must be non-null.
        if (itemsToValidate != null) {
            for (HasValidation item : itemsToValidate) {
                item.validate(messages);
            }
        }
    }
}
