/*
 * Extends the protocol configuration with encryption settings for key transport and content
 * encryption, and with the key identification to use.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;

public interface CFGEncryptingProtocol
extends CFGProtocol
{
    /**
     * The scope string selects which set of key transport parameters to return.
     */
    String getKeyManagementAlgorithm(String encryptionParameterScope);

    String getDigestMethod(String encryptionParameterScope);

    String getMGF(String encryptionParameterScope);

    byte[] getOAEPparams(String encryptionParameterScope);

    String getContentEncryptionAlgorithm();

    XmlKeyIdentification getEncryptionKeyIdentification();
}
