package internal.osp.oidp.configuration.validation;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.oidp.configuration.protocol.CFGProtocol;

/**
 * A ValidationMessages implementation that annotates messages with the
 * protocol context they were created in.
 */
public class AuthValidationMessages
        extends ValidationMessages {

    /** Descriptors for Protocol-related annotations which are stored in the data section of the message */
    public static final String KEY_PROTOCOL_ID = "avm.p.id"; // protocol id

    /** The M ignore invalid protocol entities. */
    private boolean m_ignoreInvalidProtocolEntities = true;

    /** The M protocol push level. */
    private int m_protocolPushLevel = -1;

    /** The M protocol id. */
    private String m_protocolId;

    /**
     * Checks if is in protocol.
     * 
     * @return Boolean indicating whether we are currently in a protocol block.
     */
    protected boolean isInProtocol() {
        // -1 means no protocol context is open. Level 0 is a real push level, so the test is >= 0
        // rather than > 0.
        return getProtocolPushLevel() >= 0;
    }

    /**
     * Gets the protocol push level.
     * 
     * @return int representing the push level for the protocol node push that was done to establish
     *         the context.
     */
    protected int getProtocolPushLevel() {
        return m_protocolPushLevel;
    }

    /**
     * Returns the protocol ID assigned to the given message.
     *
     * @param msg
     *            the ValidationMessage
     * @return String the protocol ID of this message or <tt>null</tt> if the message is not
     *         annotated.
     */
    public static String getProtocolId(ValidationMessage msg) {
        if (msg != null) {
            return msg.getData(KEY_PROTOCOL_ID, String.class);
        }
        return null;
    }

    /**
     * Checks if is ignore invalid protocol entities.
     * 
     * @return the ignoreInvalidProtocolEntities
     */
    public boolean isIgnoreInvalidProtocolEntities() {
        return m_ignoreInvalidProtocolEntities;
    }

    /**
     * Sets the ignore invalid protocol entities.
     * 
     * @param ignore
     *            the new ignore invalid protocol entities
     */
    public void setIgnoreInvalidProtocolEntities(boolean ignore) {
        m_ignoreInvalidProtocolEntities = ignore;
    }

    /**
     * Annotates the message with the current protocol ID, if any.
     * 
     * @param m
     *            the message
     * @see internal.atlaslite.jcce.validation.ValidationMessages#annotate(internal.atlaslite.jcce.validation.ValidationMessage)
     */
    @Override
    protected void annotate(ValidationMessage m) {
        super.annotate(m);
        // Messages are tagged only inside a protocol context and only when the protocol type is
        // defined. A protocol with an undefined type leaves its messages untagged.
        if (isInProtocol() && StringUtil.isDefined(m_protocolId)) {
            m.putData(KEY_PROTOCOL_ID, m_protocolId);
        }
    }

    /**
     * Push protocol context, using the type of the given CFGProtocol object as the protocol context.
     * 
     * @param p
     *            the CFGProtocol object being pushed.
     * @return the authentication validation messages
     */
    public AuthValidationMessages pushProtocolContext(CFGProtocol p) {
        super.pushContext(p);
        // Only the outermost protocol push is recorded. A protocol nested inside another keeps the
        // outer protocol's id until the outer context is popped.
        if (m_protocolPushLevel < 0) {
            // This is read after super.pushContext, so the recorded level includes this push.
            // Pushing and then popping the same protocol therefore matches the check in
            // popContext.
            m_protocolPushLevel = getPushLevel();
            m_protocolId = p.getType();
        }
        return this;
    }

    /**
     * Pop context.
     * 
     * @see internal.atlaslite.jcce.validation.ValidationMessages#popContext()
     */
    @Override
    public void popContext() {
        // The check must run before super.popContext, while the push level still equals the
        // recorded one. Popping first would compare against the level below and never clear the
        // protocol state.
        if (m_protocolPushLevel == getPushLevel()) {
            m_protocolId = null;
            m_protocolPushLevel = -1;
        }
        super.popContext();
    }
}
