/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce;

import internal.atlaslite.jcce.validation.HasValidation;

/**
 * Base of configuration beans identified by a type identifier, the name of the kind of item they
 * configure. A bean can be made from a parent bean, whose type it takes.
 */
public abstract class ConfigBase implements HasValidation {

    private final String m_typeIdentifier;

    /**
     * @param typeIdentifier the kind of item configured
     */
    protected ConfigBase(String typeIdentifier) {
        m_typeIdentifier = typeIdentifier;
    }

    /**
     * A bean of the same type as the parent.
     */
    protected ConfigBase(ConfigBase parent) {
        m_typeIdentifier = parent.getTypeIdentifier();
    }

    /**
     * The kind of item configured.
     */
    public String getTypeIdentifier() {
        return m_typeIdentifier;
    }

    /**
     * The name of this bean in validation messages: its type and class.
     */
    public String getValidationName() {
        return getTypeIdentifier() + " (" + getClass().getSimpleName() + ')';
    }

    @Override
    public String toString() {
        return getValidationName();
    }
}
