/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One finding of a validation: its level, the context it was recorded in (the names of the
 * items that were open, outermost first) and its text. Annotations can be attached as data.
 */
public class ValidationMessage {

    /**
     * How serious a message is.
     */
    public enum Level {
        ERROR,
        WARNING,
        INFORMATION;
    }

    private final Level m_level;
    private final List<String> m_context;
    private final String m_text;
    private final Map<String, Object> m_data;

    /**
     * @param level   level of the message
     * @param context names of the open contexts, outermost first; null for none
     * @param text    text of the message
     */
    public ValidationMessage(Level level, Collection<String> context, String text) {
        m_level = (level != null) ? level : Level.ERROR;
        m_context = (context != null) ? Collections.unmodifiableList(new ArrayList<>(context)) : Collections.emptyList();
        m_text = text;
        m_data = new HashMap<>();
    }

    /**
     * Copies a message, with its context, text and data, at another level.
     */
    public ValidationMessage(ValidationMessage source, Level level) {
        this(level, source.m_context, source.m_text);
        m_data.putAll(source.m_data);
    }

    public Level getLevel() {
        return m_level;
    }

    public boolean isError() {
        return m_level == Level.ERROR;
    }

    public boolean isWarning() {
        return m_level == Level.WARNING;
    }

    /**
     * @return the names of the contexts the message was recorded in, outermost first
     */
    public List<String> getContext() {
        return m_context;
    }

    /**
     * @return the context names joined with "/"; empty when there is no context
     */
    public String getContextPath() {
        return String.join("/", m_context);
    }

    public String getText() {
        return m_text;
    }

    /**
     * Attaches an annotation; a null value removes it.
     */
    public void putData(String key, Object value) {
        if (value != null) {
            m_data.put(key, value);
        } else {
            m_data.remove(key);
        }
    }

    /**
     * @return the annotation under the key, or null when there is none or it is not of the type
     */
    public <T> T getData(String key, Class<T> type) {
        Object value = m_data.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * @return for example "ERROR [AuthenticationService/Protocol(saml2)]: Missing name."
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(m_level.name());
        if (!m_context.isEmpty()) {
            sb.append(" [").append(getContextPath()).append(']');
        }
        return sb.append(": ").append(m_text).toString();
    }
}
