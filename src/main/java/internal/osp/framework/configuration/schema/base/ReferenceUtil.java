package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;

import java.util.Collection;

/**
 * Helpers for checking references and for writing resolvers.
 */
public final class ReferenceUtil {

    private ReferenceUtil() {
    }

    /**
     * Checks the references of one item against the resolver. A null item is skipped.
     */
    public static void validate(ReferenceResolver resolver, ValidationMessages messages, HasReferenceValidation item) {
        if (item != null) {
            item.validate(resolver, messages);
        }
    }

    /**
     * Checks the references of each item of a collection against the resolver. A null collection,
     * and null items in it, are skipped.
     */
    public static void validate(ReferenceResolver resolver, ValidationMessages messages,
            Collection<? extends HasReferenceValidation> items) {
        if (items != null) {
            for (HasReferenceValidation item : items) {
                validate(resolver, messages, item);
            }
        }
    }

    /**
     * Checks the references of those items that have references; the others are skipped. For
     * collections whose items are not all of one kind.
     */
    public static void validateAny(ReferenceResolver resolver, ValidationMessages messages, ConfigIdAggregator<?> items) {
        if (items != null) {
            for (Object item : items.getValues()) {
                if (item instanceof HasReferenceValidation) {
                    ((HasReferenceValidation) item).validate(resolver, messages);
                }
            }
        }
    }

    /**
     * For resolvers: returns what the resolver found itself when it is an instance of the asked
     * class, and otherwise hands the reference on to the next resolver. Without a next resolver
     * an unresolved reference gives null.
     *
     * @param refId the reference identifier
     * @param type the type of item referenced
     * @param valueType the class the caller asks for; null takes any item
     * @param found what the resolver found itself, may be null
     * @param next the resolver to ask when nothing suitable was found, may be null
     */
    public static <T> T returnOrDelegate(String refId, ReferenceType type, Class<? extends T> valueType, Object found,
            ReferenceResolver next) {
        if (found != null) {
            if (valueType == null) {
                @SuppressWarnings("unchecked")
                final T result = (T) found;
                return result;
            }
            if (valueType.isInstance(found)) {
                return valueType.cast(found);
            }
        }
        return next != null ? next.resolve(refId, type, valueType) : null;
    }

    /**
     * Checks that one reference resolves to an item of its type, and reports it as an error when
     * it does not. The resolver is asked whether the reference resolves; when it cannot tell
     * (UNDEFINED), the reference is resolved.
     */
    static void validateReference(ReferenceResolver resolver, ValidationMessages messages, CFGOReference reference) {
        if (resolver == null || reference == null || reference.getType() == null || reference.getRefId() == null) {
            return;
        }
        final ReferenceType type = reference.getType();
        TernaryValue resolvable = reference.isNumeric()
                ? resolver.isResolvable(reference.getRefNId(), type)
                : resolver.isResolvable(reference.getRefId(), type);
        if (resolvable == null || resolvable == TernaryValue.UNDEFINED) {
            final Object item = reference.isNumeric()
                    ? resolver.resolve(reference.getRefNId(), type, Object.class)
                    : resolver.resolve(reference.getRefId(), type, Object.class);
            resolvable = item != null ? TernaryValue.TRUE : TernaryValue.FALSE;
        }
        if (resolvable == TernaryValue.FALSE) {
            messages.addError("Unknown " + type.getDescription() + " '" + reference.getRefId() + "'.");
        }
    }
}
