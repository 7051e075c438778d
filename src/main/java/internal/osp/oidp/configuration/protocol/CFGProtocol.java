/*
 * Describes the configuration shared by every protocol: its type, its references to HTTP
 * interfaces and persistent storage, the single-use token lifetime, and message schema checking.
 * It also adds enablement, reference validation, auth cards and referrer policy through the
 * interfaces it extends. Interface references can be handled as bare ref ids or as reference
 * objects, and the two views describe the same set.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.NoAutoDisable;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.HasReferrerPolicyConfig;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;

import java.util.Collection;

public interface CFGProtocol
extends ExecutableConfig,
        HasReferenceValidation,
        HasAuthCards,
        HasReferrerPolicyConfig,
        NoAutoDisable
{
    /**
     * 24 * 60 * 60 = 86400 seconds, which is one day.
     */
    public static final int DEFAULT_SINGLE_USE_TOKEN_MAX_LIFETIME = 24 * 60 * 60; // In seconds

    public String getType();
    public String getInterfaceRefId();
    public void setInterfaceRefId(String refId);
    public Collection<? extends String> getInterfaceRefIds();
    public void setInterfaceRefIds(Collection<? extends String> refIds);
    public Collection<? extends CFGOReference> getInterfaceReferences();
    public CFGOReference getInterfaceReference(String refId);
    public void setInterfaceReferences(Collection<? extends CFGOReference> references);
    public void addInterfaceReference(CFGOReference reference);
    public boolean removeInterfaceReference(String refId);
    public boolean removeInterfaceReference(CFGOReference reference);
    public String getPersistentStorageRefId();
    public void setPersistentStorageRefId(String refId);
    public int getSingleUseTokenMaxLifetime();
    public boolean isValidateMessagesSchema();

    /**
     * Searches the full list from getAllAuthCards for the card whose id matches, so implementers
     * only need to supply that list.
     */
    @Override
    public default CFGAuthCard getAuthCard(String id)
    {
        return CollectionUtil.findById(id, getAllAuthCards());
    }
}
