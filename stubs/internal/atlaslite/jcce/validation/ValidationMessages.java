/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors, warnings and information found while validating a configuration.
 * <p>
 * Messages are recorded under the contexts that are open when they are added. A context is opened
 * with one of the push methods, which return this object so that try-with-resources closes the
 * context again:
 *
 * <pre>
 * try (ValidationMessages vm = messages.pushEntityContext(this)) {
 *     vm.addError("Missing name.");
 * }
 * </pre>
 *
 * An entity context also names the configuration item the messages belong to; it is attached to
 * each message (see {@link #getEntityConfig(ValidationMessage)}) so that a caller can later act on
 * the item, for example disable it.
 * <p>
 * In mitigate-errors mode, validators repair or drop what they can and report it as a warning
 * instead of an error.
 */
public class ValidationMessages implements AutoCloseable {

    /** Data key of the entity a message belongs to. */
    private static final String KEY_ENTITY = "vm.entity";

    /** An open context. */
    private static final class Context {
        private final String m_name;
        private final XMLBase m_entity;
        /** The object the context was opened for; the same object opened again adds no name. */
        private final Object m_source;
        /** Number of messages recorded before the context was opened. */
        private final int m_start;

        private Context(String name, XMLBase entity, Object source, int start) {
            m_name = name;
            m_entity = entity;
            m_source = source;
            m_start = start;
        }
    }

    private final List<ValidationMessage> m_messages = new ArrayList<>();
    private final List<Context> m_contexts = new ArrayList<>();
    private boolean m_mitigateErrors;

    /**
     * Messages that report errors as errors.
     */
    public ValidationMessages() {
        this(false);
    }

    /**
     * @param mitigateErrors true to let validators repair what they can and warn instead of failing
     */
    public ValidationMessages(boolean mitigateErrors) {
        m_mitigateErrors = mitigateErrors;
    }

    public boolean isMitigateErrors() {
        return m_mitigateErrors;
    }

    public void setMitigateErrors(boolean mitigateErrors) {
        m_mitigateErrors = mitigateErrors;
    }

    // ------------------------------------------------------------------ contexts

    /**
     * Opens a context named after the item (for a configuration item, its validation name; for a
     * string, the string itself).
     *
     * @return this object, to be closed when the context ends
     */
    public ValidationMessages pushContext(Object context) {
        push(getContextName(context), null, context);
        return this;
    }

    /**
     * Opens a context for a configuration entity: messages added until it is closed belong to the
     * entity.
     *
     * @return this object, to be closed when the context ends
     */
    public ValidationMessages pushEntityContext(Object entity) {
        return pushEntityContext(entity, getContextName(entity));
    }

    /**
     * Opens a context for a configuration entity, under the given name.
     *
     * @return this object, to be closed when the context ends
     */
    public ValidationMessages pushEntityContext(Object entity, String name) {
        push(name, (entity instanceof XMLBase) ? (XMLBase) entity : null, entity);
        return this;
    }

    /**
     * Opens a context for an entity inside another entity. Messages added until it is closed belong
     * to the inner entity; the outer entity's context stays part of their context path.
     *
     * @return this object, to be closed when the context ends
     */
    public ValidationMessages pushNestedEntityContext(Object entity) {
        return pushEntityContext(entity, getContextName(entity));
    }

    private void push(String name, XMLBase entity, Object source) {
        m_contexts.add(new Context((name != null) ? name : "", entity, source, m_messages.size()));
    }

    /**
     * Closes the innermost open context; does nothing when none is open.
     */
    public void popContext() {
        if (!m_contexts.isEmpty()) {
            m_contexts.remove(m_contexts.size() - 1);
        }
    }

    /**
     * Closes the innermost open context, so that a push can be used with try-with-resources.
     */
    @Override
    public void close() {
        popContext();
    }

    /**
     * @return the index of the innermost open context: 0 for the first context pushed, -1 when
     *         none is open
     */
    public int getPushLevel() {
        return m_contexts.size() - 1;
    }

    /**
     * @return the names of the open contexts, outermost first; an item whose context is opened
     *         again right inside its own (by each class level of its validation) is named once
     */
    public List<String> getContext() {
        List<String> names = new ArrayList<>(m_contexts.size());
        Object previous = null;
        for (Context context : m_contexts) {
            if (context.m_source == null || context.m_source instanceof String || context.m_source != previous) {
                names.add(context.m_name);
            }
            previous = context.m_source;
        }
        return names;
    }

    /**
     * @return the configuration entity of the innermost open entity context, or null
     */
    protected XMLBase getCurrentEntity() {
        for (int i = m_contexts.size() - 1; i >= 0; i--) {
            if (m_contexts.get(i).m_entity != null) {
                return m_contexts.get(i).m_entity;
            }
        }
        return null;
    }

    /**
     * @return the name under which an item is shown in the context path
     */
    protected String getContextName(Object context) {
        if (context == null) {
            return "";
        }
        if (context instanceof String) {
            return (String) context;
        }
        if (context instanceof XMLBase) {
            return ((XMLBase) context).getValidationName();
        }
        return context.getClass().getSimpleName();
    }

    // ------------------------------------------------------------------ adding messages

    /**
     * @return the message added
     */
    public ValidationMessage addError(String text) {
        return addMessage(ValidationMessage.Level.ERROR, text);
    }

    /**
     * @return the message added
     */
    public ValidationMessage addWarning(String text) {
        return addMessage(ValidationMessage.Level.WARNING, text);
    }

    /**
     * @return the message added
     */
    public ValidationMessage addInformation(String text) {
        return addMessage(ValidationMessage.Level.INFORMATION, text);
    }

    private ValidationMessage addMessage(ValidationMessage.Level level, String text) {
        ValidationMessage message = new ValidationMessage(level, getContext(), text);
        annotate(message);
        m_messages.add(message);
        return message;
    }

    /**
     * Adds a message as it is, with its own context and data.
     */
    public void add(ValidationMessage message) {
        if (message != null) {
            m_messages.add(message);
        }
    }

    /**
     * Attaches data to a message being added: the entity of the innermost entity context, unless
     * the message already names one. Subclasses add their own annotations.
     */
    protected void annotate(ValidationMessage message) {
        XMLBase entity = getCurrentEntity();
        if (entity != null && message.getData(KEY_ENTITY, XMLBase.class) == null) {
            message.putData(KEY_ENTITY, entity);
        }
    }

    /**
     * @return the configuration entity the message was recorded for, or null when it was recorded
     *         outside any entity context
     */
    public static XMLBase getEntityConfig(ValidationMessage message) {
        return (message != null) ? message.getData(KEY_ENTITY, XMLBase.class) : null;
    }

    // ------------------------------------------------------------------ reading messages

    /**
     * @return all messages, in the order they were added
     */
    public List<ValidationMessage> getMessages() {
        return Collections.unmodifiableList(m_messages);
    }

    /**
     * @return true when an error has been recorded since the innermost open context was opened (in
     *         it or in contexts opened inside it); with no context open, true when any error has
     *         been recorded
     */
    public boolean hasErrors() {
        return hasErrorsSince(m_contexts.isEmpty() ? 0 : m_contexts.get(m_contexts.size() - 1).m_start);
    }

    /**
     * @return true when any error has been recorded, in whatever context
     */
    public boolean hasAnyErrors() {
        return hasErrorsSince(0);
    }

    private boolean hasErrorsSince(int start) {
        for (int i = start; i < m_messages.size(); i++) {
            if (m_messages.get(i).isError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the messages, one a line
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ValidationMessage message : m_messages) {
            sb.append(message).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
