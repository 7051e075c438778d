package internal.osp.framework.configuration.validation;

import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

/**
 * Markup put on a configuration entity that validation found at fault, without disabling it (for
 * example the first of several clients with the same identifier). Errors reported for a flagged
 * entity may be lowered to warnings, as for a disabled one.
 */
public class FlaggedEntity {

    private final HasLoggableName m_entity;

    /**
     * @param entity the entity flagged
     */
    public FlaggedEntity(HasLoggableName entity) {
        m_entity = entity;
    }

    @Override
    public String toString() {
        return "Flagged: " + (m_entity != null ? m_entity.getLoggableName() : "(none)");
    }
}
