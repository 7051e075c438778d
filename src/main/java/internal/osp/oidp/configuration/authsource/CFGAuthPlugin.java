/*
 * Describes an authentication plugin's configuration: the operations it performs, the factors it
 * handles, and a copy method. The constants are single-element collections that implementations
 * can return from those two getters.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;

import java.util.Collection;
import java.util.Collections;

public interface CFGAuthPlugin extends ExecutableConfig {

    /**
     * Collections.singleton returns immutable sets, so these shared constants cannot be changed
     * through any caller.
     */
    Collection<? extends Operation> VALIDATE_FACTOR = Collections.singleton(Operation.ValidateFactor);
    Collection<? extends Operation> CHECK_ACCOUNT_ACTIVE = Collections.singleton(Operation.CheckAccountActive);
    Collection<? extends Operation> CHECK_ACCOUNT_ENABLED = Collections.singleton(Operation.CheckAccountEnabled);

    Collection<? extends AuthFactorDescription> PASSWORD_DESCRIPTION = Collections.singleton(AuthFactorDescription.PASSWORD_DESCRIPTION);

    /**
     * Steps a plugin can take part in; each XML form equals the constant's name, so toXml and
     * fromXml use the same spelling.
     */
    enum Operation implements XMLEnum<Operation> {

        CheckAccountEnabled("CheckAccountEnabled"),
        CheckAccountActive("CheckAccountActive"),
        CheckFactorEnabled("CheckFactorEnabled"),
        CheckFactorActive("CheckFactorActive"),
        ValidateFactor("ValidateFactor"),
        OtherPreValidation("OtherPreValidation"),
        OtherPostValidation("OtherPostValidation");

        private final String m_xml;

        Operation(String xml) {
            m_xml = xml;
        }

        @Override
        public Operation fromXml(String xml) {
            // Resolves through XMLEnumImpl, passing this constant as the enum instance to look up
            // from.
            return XMLEnumImpl.fromXml(xml, this);
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        @Override
        public Operation[] enumValues() {
            return values();
        }

    }

    Collection<? extends Operation> getOperations();

    Collection<? extends AuthFactorDescription> getHandledFactors();

    CFGAuthPlugin cloneItem();

}
