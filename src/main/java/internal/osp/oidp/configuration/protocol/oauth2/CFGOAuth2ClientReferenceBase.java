package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.crypto.SymmetricKeyReferenceUtil;
import internal.osp.oidp.configuration.xml.schema.CFGBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * Base class for OAuth 2.0 client configuration objects that
 * manage references to authentication sources, authorization
 * contracts, symmetric keys and authorization policies.
 */
abstract class CFGOAuth2ClientReferenceBase
    extends CFGBase
    implements HasReferenceValidation
  {
  /**
   * The name of the decorator (an attribute value) to
   * be used with references from {@link #getReferences}
   * that will be managed as the extension grant contract
   * references.  This decorator is only relevant to references
   * of type {@link ReferenceType#AUTH_CONTRACT}.
   */
  public static final String DECORATOR_EXT_GRANT =
    "ext-grant";
  /**
   * The name of the decorator (an attribute value) to
   * be used with references from {@link #getReferences}
   * that will be managed as the resource owner grant
   * contract reference.  This decorator is only
   * relevant to references of type
   * {@link ReferenceType#AUTH_CONTRACT}.
   */
  public static final String DECORATOR_RO_CREDENTIALS =
    "resource-owner-credentials";
  /**
   * The name of the decorator (an attribute value) to
   * be used with references from {@link #getReferences}
   * that will be managed as the client credentials
   * grant contract reference.  This decorator is only
   * relevant to references of type
   * {@link ReferenceType#AUTH_CONTRACT}.
   */
  public static final String DECORATOR_CLIENT_CREDENTIALS =
    "client-credentials";

  /**
   * The collection of allowed reference types.
   */
  private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES =
    CollectionUtil.finalCollection(
      ReferenceType.AUTHENTICATION_SOURCE,
      ReferenceType.AUTH_CONTRACT,
      ReferenceType.SYMMETRIC_KEY,
      ReferenceType.AUTHORIZATION_POLICY);

  /**
   * Creates a new configuration object of the requested type with
   * the given unique identifier, the given display name, and the
   * requested element name.
   *
   * @param id The unique identifier.
   *
   * @param displayName The display name.
   *
   * @param localName The element name.
   */
  protected CFGOAuth2ClientReferenceBase(
    final String id,
    final String displayName,
    final String localName)
    {
    super(id, displayName,localName);
    // The manager is bound to this object and accepts only the four allowed reference types.
    this.m_references = new ReferenceManager(
      this, CFGOAuth2ClientReferenceBase.ALLOWED_REFERENCE_TYPES);
    // Both keys start out untested, so the symmetric key getters return the stored references
    // until validation marks a key invalid.
    this.setHmacKeyValid(null);
    this.setEncKeyValid(null);
    }

  /**
   * Instantiates a copy of the given object.
   *
   * @param original The object to be copied.
   */
  protected CFGOAuth2ClientReferenceBase(
    final CFGOAuth2ClientReferenceBase original)
    {
    this(
      original.getId(),
      original.getDisplayName(),
      original.getLocalName(),
      original);
    }

  /**
   * Creates a new configuration object based on the given
   * configuration object with the given unique identifier, the given
   * display name, and the requested element name.
   *
   * @param id The unique identifier.
   *
   * @param displayName The display name.
   *
   * @param localName The element name.
   *
   * @param original The original to be copied.
   */
  protected CFGOAuth2ClientReferenceBase(
    final String id,
    final String displayName,
    final String localName,
    final CFGOAuth2ClientReferenceBase original)
    {
    super(id, displayName, localName, original);
    // The new manager is bound to this object and is built from the original's references.
    this.m_references = new ReferenceManager(this, original.getReferences());
    // Key validity is carried over, so a copy of an object whose key was found invalid keeps
    // hiding that key.
    this.setHmacKeyValid(original.isHmacKeyValid());
    this.setEncKeyValid(original.isEncKeyValid());
    }

  /**
   * Instantiates this object from the given DOM element.
   *
   * @param element The DOM element.
   */
  protected CFGOAuth2ClientReferenceBase(
    final Element element)
    {
    super(element);
    // References are read from the element and limited to the allowed types.
    this.m_references = new ReferenceManager(
      this, CFGOAuth2ClientReferenceBase.ALLOWED_REFERENCE_TYPES, element);
    }

  /**
   * The reference manager for this object.
   */
  private final ReferenceManager m_references;

  /**
   * Returns the reference manager for this object.
   *
   * @return The reference manager for this object.
   */
  protected ReferenceManager getReferences()
    {
    return this.m_references;
    }

  /**
   * Returns the reference to the `encryption` symmetric
   * key.
   *
   * @return The reference to the `encryption` symmetric
   *         key, or 120 if none is set or the key is
   *         known to be invalid.
   */
  public int getEncSymmetricKeyRefNId()
    {
    // A key that validation marked invalid hides the stored reference, so the getter returns 120
    // even while a reference is set. Untested and valid keys both resolve the stored reference,
    // and 120 is returned when none is set.
    if (this.isEncKeyValid() == TernaryValue.FALSE)
      { return 120; }
    return this.getReferences().getSingletonRefNId(
      ReferenceType.SYMMETRIC_KEY,
      "encryption",
      120);
    }

  /**
   * Sets the reference to the `encryption` symmetric
   * key.  The value 120 clears the reference.
   *
   * @param symmetricKeyRefNId A reference to the `encryption`
   *   symmetric key.
   */
  public void setEncSymmetricKeyRefNId(
    final int symmetricKeyRefNId)
    {
    // 120 clears only the encryption reference and matches what the getter returns for none. Any
    // other value, including 124, is stored as a reference.
    if (symmetricKeyRefNId == 120)
      {
      this.getReferences().clear(ReferenceType.SYMMETRIC_KEY,
        "encryption");
      }
    else
      {
      this.getReferences().setSingletonRefNId(
        symmetricKeyRefNId,
        ReferenceType.SYMMETRIC_KEY,
        "encryption");
      }
    }

  /**
   * Returns the reference to the `hmac` symmetric
   * key.
   *
   * @return The reference to the `hmac` symmetric
   *         key, or 124 if none is set or the key is
   *         known to be invalid.
   */
  public int getMacSymmetricKeyRefNId()
    {
    // A key marked invalid hides the stored reference, so the getter returns 124 even while one is
    // set. Untested and valid keys resolve the stored reference, and 124 is returned when none is
    // set.
    if (this.isHmacKeyValid() == TernaryValue.FALSE)
      { return 124; }
    return this.getReferences().getSingletonRefNId(
      ReferenceType.SYMMETRIC_KEY,
      "hmac",
      124);
    }

  /**
   * Sets the reference to the `hmac` symmetric
   * key.  The value 124 clears the reference.
   *
   * @param symmetricKeyRefNId A reference to the `hmac`
   *   symmetric key.
   */
  public void setMacSymmetricKeyRefNId(
    final int symmetricKeyRefNId)
    {
    // 124 clears only the hmac reference. Any other value, including 120, is stored as a
    // reference.
    if (symmetricKeyRefNId == 124)
      {
      this.getReferences().clear(ReferenceType.SYMMETRIC_KEY,
        "hmac");
      }
    else
      {
      this.getReferences().setSingletonRefNId(
        symmetricKeyRefNId, ReferenceType.SYMMETRIC_KEY,
        "hmac");
      }
    }

  /**
   * Returns the collection of authentication source
   * references.
   *
   * @return The collection of authentication source
   *   references.
   */
  public Collection<? extends CFGOReference> getAuthenticationSourceReferences()
    {
    return this.getReferences().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
    }

  /**
   * Sets the collection of authentication source
   * references.
   *
   * @param authenticationSourceReferences A collection
   *   of authentication source references.
   */
  public void setAuthenticationSourceReferences(
    final Collection<? extends CFGOReference> authenticationSourceReferences)
    {
    this.getReferences().setReferences(authenticationSourceReferences,
      ReferenceType.AUTHENTICATION_SOURCE);
    }

  /**
   * Returns the collection of authentication source
   * reference identifiers.
   *
   * @return The collection of authentication source
   *   reference identifiers.
   */
  public Collection<? extends String> getAuthenticationSourceRefIds()
    {
    return this.getReferences().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
    }

  /**
   * Sets the collection of authentication source
   * reference identifiers.
   *
   * @param authnSourceRefIds A collection
   *   of authentication source reference identifiers.
   */
  public void setAuthenticationSourceRefIds(
    final Collection<? extends String> authnSourceRefIds)
    {
    this.getReferences().setRefIds(
      authnSourceRefIds, ReferenceType.AUTHENTICATION_SOURCE);
    }

  /**
   * Add an authentication source identifier.  An existing
   * reference with the same identifier is removed first.
   * Undefined identifiers are ignored.
   *
   * @param authenticationSourceRefId The reference
   *   identifier to be added to the list of
   *   referenced identifiers.
   */
  public void addAuthenticationSourceRefId(
    final String authenticationSourceRefId)
    {
    // Identifiers rejected by StringUtil.isDefined are ignored. Removing first leaves one
    // reference per identifier.
    if (StringUtil.isDefined(authenticationSourceRefId))
      {
      this.removeAuthenticationSourceRefId(authenticationSourceRefId);
      this.getReferences().addReference(
        authenticationSourceRefId,
        ReferenceType.AUTHENTICATION_SOURCE);
      }
    }

  /**
   * Remove the authentication source reference with the given
   * identifier from the collection of known authentication
   * source references.
   *
   * @param authenticationSourceRefId A reference identifier
   *   contained in the collection of known authentication
   *   source reference identifiers.
   *
   * @return {@code true} if a reference was removed, or
   *   {@code false} if none was found or the identifier
   *   is not defined.
   */
  public boolean removeAuthenticationSourceRefId(
    final String authenticationSourceRefId)
    {
    // An undefined identifier returns false without touching the manager.
    if (StringUtil.isDefined(authenticationSourceRefId))
      {
      return this.getReferences().removeReference(
        authenticationSourceRefId,
        ReferenceType.AUTHENTICATION_SOURCE) != null;
      }
    return false;
    }

  /**
   * Sets the authorization contract references, keeping the
   * extension grant references and the resource owner grant
   * reference.  Grant types are differentiated based on the
   * decorator associated with each reference.
   *
   * @param authorizedContractRefIds A list of reference
   *   identifiers to nominate as references.
   */
  public void setAuthorizedContractRefIds(
    final Iterable<? extends String> authorizedContractRefIds)
    {
    // The reset below replaces the authorization contract references, so the extension grant
    // references and the resource owner reference are captured first and put back afterwards. The
    // client credentials reference is not captured by this method.
    final Collection<CFGOReference> extRefs =
      new ArrayList<CFGOReference>(
        this.getExtGrantContractReferences());
    final String credsRef =
      this.getROGrantContractRefId();
    this.getReferences().setRefIds(
      authorizedContractRefIds,
      ReferenceType.AUTH_CONTRACT);
    for (final CFGOReference extRef : extRefs)
      { this.getReferences().addReference(extRef); }
    // The resource owner reference is restored only when an identifier was set; an undefined one
    // leaves that slot empty.
    if (StringUtil.isDefined(credsRef))
      { this.setROGrantContractRefId(credsRef); }
    }

  /**
   * Returns the authorized contract references.
   *
   * @return A collection of all authorization contract references
   *   associated with this object, which excludes
   *   extension grant, resource owner credential and
   *   client credentials references.
   */
  @SuppressWarnings("unchecked")
  public Collection<? extends CFGOReference> getAuthorizedContractReferences()
    {
    // When there are no contract references, the manager's collection is returned as is; otherwise
    // a new list is returned. A reference with any other decorator, or none, counts as an
    // authorized contract.
    Collection<? extends CFGOReference> retval =
      this.getReferences().getReferences(ReferenceType.AUTH_CONTRACT);
    if (!retval.isEmpty())
      {
      final Collection<CFGOReference> filtered =
        new ArrayList<CFGOReference>();
      for (final CFGOReference ref : retval)
        {
        if ((!DECORATOR_EXT_GRANT.equals(ref.getDecorator()))
          && (!DECORATOR_RO_CREDENTIALS.equals(ref.getDecorator()))
          && (!DECORATOR_CLIENT_CREDENTIALS.equals(ref.getDecorator())))
          { filtered.add(ref); }
        }
      retval = filtered;
      }
    return retval;
    }

  /**
   * Sets the authorization contract references, keeping the
   * extension grant references.  Grant types are differentiated
   * based on the decorator associated with each reference.
   *
   * @param authorizedContractRefs A list of references to
   *   nominate as references.
   */
  public void setAuthorizedContractReferences(
    final Iterable<? extends CFGOReference> authorizedContractRefs)
    {
    // Only the extension grant references are captured and put back after the reset. The resource
    // owner and client credentials references are not.
    final Collection<CFGOReference> extRefs =
      new ArrayList<CFGOReference>(
        this.getExtGrantContractReferences());
    this.getReferences().setReferences(
      authorizedContractRefs,
      ReferenceType.AUTH_CONTRACT);
    for (final CFGOReference extRef : extRefs)
      { this.getReferences().addReference(extRef); }
    }

  /**
   * Adds an authorization contract reference to the collection of
   * nominated authorization contracts.
   *
   * @param authorizationContractRef A authorization contract reference
   *   to add to the collection of authorization contracts.
   */
  public void addAuthorizedContractRef(
    final CFGOReference authorizationContractRef)
    {
    this.getReferences().addReference(
      authorizationContractRef,
      ReferenceType.AUTH_CONTRACT);
    }

  /**
   * Determines whether there is any authorized contract reference
   * with the given identifier.  The authorized contract references
   * will not consider references of special grant types (e.g.,
   * the extension grant, resource owner grant, or client credentials
   * grant).
   *
   * @param authorizedContractRefId A reference identifier.
   *
   * @return {@code true} if an authorized contract (except those
   *    that are associated with special grant types) reference
   *    with the given identifier exists, and {@code false}
   *    otherwise.
   */
  public boolean hasAuthorizedContractRef(
    final String authorizedContractRefId)
    {
    final CFGOReference existing =
      this.getReferences().getReference(authorizedContractRefId,
        ReferenceType.AUTH_CONTRACT);
    // If the reference with this identifier carries a special grant decorator, the result is
    // false.
    return ((existing != null)
      && (!DECORATOR_EXT_GRANT.equals(existing.getDecorator()))
      && (!DECORATOR_RO_CREDENTIALS.equals(existing.getDecorator()))
      && (!DECORATOR_CLIENT_CREDENTIALS.equals(existing.getDecorator())));
    }

  /**
   * Remove the authorized contract reference with the
   * identifier of the given reference from the collection
   * of known authorized contract references.
   *
   * @param authorizedContractRef A reference contained in the
   *   collection of known authorized contract references.
   *
   * @return {@code true} if a reference was removed, or
   *   {@code false} if none was found or the given
   *   reference is {@code null}.
   */
  public boolean removeAuthorizedContractRef(
    final CFGOReference authorizedContractRef)
    {
    // The reference is matched by identifier only. Its own type and decorator are not checked
    // here.
    if (authorizedContractRef != null)
      { return this.removeAuthorizedContractRefId(authorizedContractRef.getRefId()); }
    return false;
    }

  /**
   * Remove the authorized contract reference with the given
   * identifier from the collection of known authorized
   * contract references.  References of special grant types
   * are not removed.
   *
   * @param authorizedContractRefId A reference identifier
   *   contained in the collection of known authorized contract
   *   reference identifiers.
   *
   * @return {@code true} if a reference was removed, or
   *   {@code false} if none was found or the identifier
   *   is not defined.
   */
  public boolean removeAuthorizedContractRefId(
    final String authorizedContractRefId)
    {
    if (StringUtil.isDefined(authorizedContractRefId))
      {
      final CFGOReference existing = this.getReferences().getReference(
        authorizedContractRefId, ReferenceType.AUTH_CONTRACT);
      // Special grant references are left in place and the result is false, so this method never
      // removes extension grant, resource owner or client credentials references.
      if ((existing != null)
        && (!DECORATOR_EXT_GRANT.equals(existing.getDecorator()))
        && (!DECORATOR_RO_CREDENTIALS.equals(existing.getDecorator()))
        && (!DECORATOR_CLIENT_CREDENTIALS.equals(existing.getDecorator())))
        { return this.getReferences().removeReference(existing) != null; }
      }
    return false;
    }

  /**
   * Returns the collection of authorized contract
   * reference identifiers.
   *
   * @return The collection of authorized contract
   *   reference identifiers, or an empty collection
   *   if there are no authorized contract reference
   *   identifiers.
   */
  public Collection<? extends String> getAuthorizedContractRefIds()
    {
    final Collection<? extends CFGOReference> refs =
      this.getAuthorizedContractReferences();
    // An empty result is the immutable empty list. Otherwise a new modifiable list of identifiers
    // is returned in iteration order.
    if (refs.isEmpty())
      { return Collections.emptyList(); }
    final Collection<String> refIds = new ArrayList<String>(refs.size());
    for (final CFGOReference ref : refs)
      { refIds.add(ref.getRefId()); }
    return refIds;
    }

  /**
   * Returns a collection with the extension grant contracts.
   * The extension grant is managed as references with a
   * fixed decorator of type
   * {@link #DECORATOR_EXT_GRANT}.
   *
   * @return The collection with the extension grant contracts,
   *   or an empty collection if none have been registered.
   */
  @SuppressWarnings("unchecked")
  public Collection<? extends CFGOReference> getExtGrantContractReferences()
    {
    Collection<? extends CFGOReference> retval =
      this.getReferences().getReferences(ReferenceType.AUTH_CONTRACT);
    if (!retval.isEmpty())
      {
      final Collection<CFGOReference> filtered =
        new ArrayList<CFGOReference>();
      for (final CFGOReference ref : retval)
        {
        if ((DECORATOR_EXT_GRANT.equals(ref.getDecorator())))
          { filtered.add(ref); }
        }
      retval = filtered;
      }
    return retval;
    }

  /**
   * Sets the collection of authorization contract
   * references to be used for the extension grant,
   * replacing any prior extension grant.  The authorized
   * contract references are kept.
   *
   * @param extGrantContractRefs A collection
   *   of authorization contract references, or {@code null} to
   *   remove the existing extension grant references.
   */
  public void setExtGrantContractReferences(
    final Collection<? extends CFGOReference> extGrantContractRefs)
    {
    // The regular contracts are captured before the reset and re-added afterwards.
    // getAuthorizedContractReferences leaves out the resource owner and client credentials
    // references, so those identifiers are captured separately and restored as well.
    final Collection<CFGOReference> regContracts =
      new ArrayList<CFGOReference>(
        this.getAuthorizedContractReferences());
    final String roRef = this.getROGrantContractRefId();
    final String ccRef = this.getCCGrantContractRefId();
    final Collection<CFGOReference> refs =
      new ArrayList<CFGOReference>();
    if (extGrantContractRefs != null)
      {
      for (final CFGOReference ref : extGrantContractRefs)
        {
        // Each reference is rebuilt with the extension grant decorator, keeping its identifier,
        // type and namespace, so any decorator the caller set is dropped. For example, "c1"
        // decorated "resource-owner-credentials" is stored as "c1" decorated "ext-grant".
        refs.add(new CFGOReference(ref.getRefId(), ref.getType(),
          DECORATOR_EXT_GRANT, ref.getNamespace()));
        }
      }
    this.getReferences().setReferences(refs, ReferenceType.AUTH_CONTRACT);
    for (final CFGOReference regContract : regContracts)
      { this.getReferences().addReference(regContract); }
    if (StringUtil.isDefined(roRef))
      { this.setROGrantContractRefId(roRef); }
    if (StringUtil.isDefined(ccRef))
      { this.setCCGrantContractRefId(ccRef); }
    }

  /**
   * Return a collection of reference identifiers
   * associated with the extension grants.
   *
   * @return The collection of reference identifiers
   *   associated with the extension grants, or an
   *   empty collection if there are no extension
   *   grants.
   */
  public Collection<? extends String> getExtGrantContractRefIds()
    {
    final Collection<? extends CFGOReference> erefs =
      this.getExtGrantContractReferences();
    // An empty result is the immutable empty list. Otherwise a new modifiable list of identifiers
    // is returned.
    if (erefs.isEmpty())
      { return Collections.emptyList(); }
    final Collection<String> refIds = new ArrayList<String>(erefs.size());
    for (final CFGOReference eref : erefs)
      { refIds.add(eref.getRefId()); }
    return refIds;
    }

  /**
   * Sets the collection of authorization contract
   * reference identifiers for the extension grants.  This
   * operation replaces all existing extension grant
   * references with the given references.
   *
   * @param extGrantGrefIds A collection
   *   of authorization contract reference identifiers, or {@code null} to
   *   remove the existing extension grant references.
   */
  public void setExtGrantContractRefIds(
    final Iterable<? extends String> extGrantGrefIds)
    {
    // Removing inside the loop does not disturb the iteration, because a non-empty result is a new
    // filtered list. Only extension grant references are removed, so regular, resource owner and
    // client credentials contracts stay.
    for (final CFGOReference eref : this.getExtGrantContractReferences())
      { this.getReferences().removeReference(eref); }
    if (extGrantGrefIds != null)
      {
      for (final String extRefId : extGrantGrefIds)
        { this.addExtGrantContractRefId(extRefId); }
      }
    }

  /**
   * Adds an authorization contract identifier to the collection of
   * nominated authorization contracts belonging to the extension
   * grant.
   *
   * @param extGrantRefId An authorization contract reference
   *   identifier for the extension grant.
   */
  public void addExtGrantContractRefId(
    final String extGrantRefId)
    {
    if (StringUtil.isDefined(extGrantRefId))
      {
      // Removing first leaves one extension grant reference per identifier. The new reference
      // takes this object's namespace.
      this.removeExtGrantContractRefId(extGrantRefId);
      this.getReferences().addReference(
        new CFGOReference(extGrantRefId, ReferenceType.AUTH_CONTRACT,
          DECORATOR_EXT_GRANT, this.getNamespace()));
      }
    }

  /**
   * Remove an extension grant authorized contract reference
   * identified by the given reference identifier from the
   * collection of known authorized contract references.
   *
   * @param extGrantContractRefId A reference identifier
   *   contained in the collection of known extension grants
   *   authorized contract references.
   *
   * @return {@code true} if a reference was removed from
   *   the collection of extension grant authorized contracts,
   *   or {@code false} if the requested reference was not
   *   present or the identifier is not defined.
   */
  public boolean removeExtGrantContractRefId(
    final String extGrantContractRefId)
    {
    if (StringUtil.isDefined(extGrantContractRefId))
      {
      // Only a reference carrying the extension grant decorator is matched, so a regular contract
      // with the same identifier stays.
      return this.getReferences().removeReference(
        extGrantContractRefId,
        ReferenceType.AUTH_CONTRACT,
        DECORATOR_EXT_GRANT) != null;
      }
    return false;
    }

  /**
   * Remove an extension grant authorized contract reference
   * identified by the given reference from the collection of
   * known authorized contract references.
   *
   * @param extGrantAuthzContractRef An extension grant
   *   authorized contract reference.
   *
   * @return {@code true} if a reference was removed, or
   *   {@code false} if none was found or the given reference
   *   is {@code null} or not an extension grant contract
   *   reference.
   */
  public boolean removeExtGrantContractReference(
    final CFGOReference extGrantAuthzContractRef)
    {
    // A reference of another type or decorator is rejected without touching the manager, even when
    // its identifier matches an extension grant.
    if ((extGrantAuthzContractRef != null)
      && (extGrantAuthzContractRef.getType() == ReferenceType.AUTH_CONTRACT)
      && (DECORATOR_EXT_GRANT.equals(extGrantAuthzContractRef.getDecorator())))
      {
      return this.removeExtGrantContractRefId(
        extGrantAuthzContractRef.getRefId());
      }
    return false;
    }

  /**
   * Returns the reference to the resource owner
   * password-based contract for this client.
   *
   * @return The reference to the resource owner
   *   password-based contract for this client.
   */
  public String getROGrantContractRefId()
    {
    return this.getReferences().getSingletonRefId(
      ReferenceType.AUTH_CONTRACT, DECORATOR_RO_CREDENTIALS);
    }

  /**
   * Sets the reference to the resource owner
   * password-based contract.  To remove the
   * reference, use {@link #removeROGrantContractRefId}.
   *
   * @param resourceOwnerPasswordContractRefId A reference
   *   to the resource owner password-based contract.
   */
  public void setROGrantContractRefId(
    final String resourceOwnerPasswordContractRefId)
    {
    this.getReferences().setSingletonRefId(
      resourceOwnerPasswordContractRefId,
      ReferenceType.AUTH_CONTRACT,
      DECORATOR_RO_CREDENTIALS);
    }

  /**
   * Remove any reference to the resource owner
   * password-based contract.
   *
   * @return The former reference to the resource owner
   *   password-based contract.
   */
  public String removeROGrantContractRefId()
    {
    // The identifier is read before clearing so that the caller gets the previous value.
    final String retval = this.getROGrantContractRefId();
    this.getReferences().clear(
      ReferenceType.AUTH_CONTRACT,
      DECORATOR_RO_CREDENTIALS);
    return retval;
    }

  /**
   * Change the reference to the resource owner
   * password-based contract for this client.  This
   * operation removes the current reference, if any,
   * and replaces it with the new one.
   *
   * @param resourceOwnerPasswordContractRefId The reference
   *   to use as the new authorization contract reference
   *   for this client.
   *
   * @return The reference to the old resource owner
   *   password-based contract.
   */
  public String replaceROGrantContractRefId(
    final String resourceOwnerPasswordContractRefId)
    {
    // The current reference is removed before the new one is set, so the old identifier is
    // returned even when it equals the new one.
    final String retval = this.removeROGrantContractRefId();
    this.setROGrantContractRefId(resourceOwnerPasswordContractRefId);
    return retval;
    }

  /**
   * Returns the reference to the client credentials authorization
   * grant contract.
   *
   * @return The reference to the client credentials authorization
   *   grant contract.
   */
  public String getCCGrantContractRefId()
    {
    return this.getReferences().getSingletonRefId(
      ReferenceType.AUTH_CONTRACT,
      DECORATOR_CLIENT_CREDENTIALS);
    }

  /**
   * Sets the reference to the client credentials authorization
   * grant contract.  To remove the reference, use
   * {@link #removeCCGrantContractRefId}.
   *
   * @param clientCredentialsContractRefId A reference
   *   to the client credentials authorization grant contract.
   */
  public void setCCGrantContractRefId(
    final String clientCredentialsContractRefId)
    {
    this.getReferences().setSingletonRefId(
      clientCredentialsContractRefId,
      ReferenceType.AUTH_CONTRACT,
      DECORATOR_CLIENT_CREDENTIALS);
    }

  /**
   * Remove any reference to the client credentials authorization
   * grant contract.
   *
   * @return The former reference to the client credentials
   *   authorization grant contract.
   */
  public String removeCCGrantContractRefId()
    {
    final String retval = this.getCCGrantContractRefId();
    this.getReferences().clear(
      ReferenceType.AUTH_CONTRACT,
      DECORATOR_CLIENT_CREDENTIALS);
    return retval;
    }

  /**
   * Change the reference to the client credentials authorization
   * grant contract.  This
   * operation removes the current reference, if any,
   * and replaces it with the new one.
   *
   * @param clientCredentialsContractRefId The reference
   *   to use as the new client credentials contract reference
   *   for this client.
   *
   * @return The reference to the old client credentials
   *   grant contract.
   */
  public String replaceCCGrantContractRefId(
    final String clientCredentialsContractRefId)
    {
    // The current reference is removed before the new one is set, so the old identifier is
    // returned even when it equals the new one.
    final String retval = this.removeCCGrantContractRefId();
    this.setCCGrantContractRefId(clientCredentialsContractRefId);
    return retval;
    }

  /**
   * Returns the authorization policy reference for this
   * client.
   *
   * @return The authorization policy reference for this
   *   client.
   */
  public String getAuthPolicyRefId()
    {
    return this.getReferences().getSingletonRefId(
      ReferenceType.AUTHORIZATION_POLICY);
    }

  /**
   * Sets the authorization policy reference for this
   * client.
   *
   * @param policyRefId A reference to an authorization
   *   policy.
   */
  public void setAuthPolicyRefId(
    final String policyRefId)
    {
    this.getReferences().setSingletonRefId(
      policyRefId, ReferenceType.AUTHORIZATION_POLICY);
    }

  /**
   * The collection of child element definition static items
   * for this configuration object.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
    CollectionUtil.finalCollection(
      CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

  /**
   * Returns the validation items of the superclass, with the
   * child element definitions of this object added when the
   * result is not {@code null}.
   */
  @Override
  public Collection<ValidationItem> getValidationItems(
    final Collection<ValidationItem> target)
    {
    final Collection<ValidationItem> retval =
      super.getValidationItems(target);
    // The superclass may return null, in which case nothing is added and null is passed on.
    if (null != retval)
      {
      retval.addAll(
        CFGOAuth2ClientReferenceBase.VALIDATION_DEFS);
      }
    return retval;
    }

  /**
   * `true` if the `hmac` key is validated,
   * `false` if it is invalid (and thus may not be used),
   * or `undefined` if it has not been tested.
   */
  TernaryValue m_hmacKeyValid;
  
  /**
   * Returns whether the `hmac` is valid for this
   * oAuth 2.0 client.  If the value is `undefined`,
   * the key reference has not yet been resolved.
   *
   * @return The value `false` if the key
   *   is not valid to use, `true` if it
   *   may be used, and `undefined` if it
   *   has not been tested.
   */
  protected TernaryValue isHmacKeyValid()
    {
    return this.m_hmacKeyValid;
    }
  
  /**
   * Sets whether the `hmac` is valid.  A value
   * of `undefined` indicates that the value has
   * not been tested.  A value of `false` indicates
   * that the key is definitely invalid (and not usable).
   *
   * @param valid `true` or `false` if
   *   validity has been tested, or `undefined`
   *   (or {@code null}) if the key validity has not
   *   been tested.
   */
  protected void setHmacKeyValid(
    final TernaryValue valid)
    {
    // A null argument becomes UNDEFINED, so this setter never leaves the field null.
    this.m_hmacKeyValid =
      valid != null ? valid : TernaryValue.UNDEFINED;
    }

  /**
   * Sets whether the `hmac` is valid.  A value
   * of `false` indicates that the key is definitely
   * invalid (and not usable).
   *
   * @param valid `true` if the key is valid,
   *   `false` otherwise.
   */
  protected void setHmacKeyValid(
    final boolean valid)
    {
    // This overload yields only TRUE or FALSE. Use the TernaryValue overload to return to the
    // untested state.
    this.m_hmacKeyValid =
      valid ? TernaryValue.TRUE : TernaryValue.FALSE;
    }

  /**
   * `true` if the `encryption` key is validated,
   * `false` if it is invalid (and thus may not be used),
   * or `undefined` if it has not been tested.
   */
  TernaryValue m_encKeyValid;
  
  /**
   * Returns whether the `enc` is valid for this
   * oAuth 2.0 client.  If the value is `undefined`,
   * the key reference has not yet been resolved.
   *
   * @return The value `false` if the key
   *   is not valid to use, `true` if it
   *   may be used, and `undefined` if it
   *   has not been tested.
   */
  protected TernaryValue isEncKeyValid()
    {
    return this.m_encKeyValid;
    }
  
  /**
   * Sets whether the `enc` is valid.  A value
   * of `undefined` indicates that the value has
   * not been tested.  A value of `false` indicates
   * that the key is definitely invalid (and not usable).
   *
   * @param valid `true` or `false` if
   *   validity has been tested, or `undefined`
   *   (or {@code null}) if the key validity has not
   *   been tested.
   */
  protected void setEncKeyValid(
    final TernaryValue valid)
    {
    // A null argument becomes UNDEFINED, so this setter never leaves the field null.
    this.m_encKeyValid =
      valid != null ? valid : TernaryValue.UNDEFINED;
    }

  /**
   * Sets whether the `enc` is valid.  A value
   * of `false` indicates that the key is definitely
   * invalid (and not usable).
   *
   * @param valid `true` if the key is valid,
   *   `false` otherwise.
   */
  protected void setEncKeyValid(
    final boolean valid)
    {
    // This overload yields only TRUE or FALSE. Use the TernaryValue overload to return to the
    // untested state.
    this.m_encKeyValid =
      valid ? TernaryValue.TRUE : TernaryValue.FALSE;
    }

  /**
   * Validate the content of this object.
   *
   * @param messages The collection of validation messages
   *   (if any error occurs).
   */
  @Override
  public void validate(
    final ValidationMessages messages)
    {
    // Try-with-resources closes the pushed context when the block ends, also on an exception.
    // Superclass checks run first, and all messages are reported within this object's context.
    try (final ValidationMessages contextMessages = messages.pushContext(this))
      {
      super.validate(contextMessages);
      this.validate(contextMessages, this.getReferences());
      }
    }

  /**
   * Validate the contents of this object with respect to
   * references.
   *
   * @param resolver The reference resolver.
   *
   * @param messages The collection of validation messages
   *   (if any error occurs).
   */
  public void validate(
    final ReferenceResolver resolver,
    final ValidationMessages messages)
    {
    // This object's context is pushed for the reference checks and closed when the block ends.
    try (final ValidationMessages contextMessages = messages.pushContext(this))
      {
      // General reference checks run first. The singleton checks that follow treat the encryption
      // key, the hmac key and the authorization policy as optional.
      this.getReferences().validate(resolver, contextMessages);
      this.getReferences().validateOptionalSingleton(resolver, contextMessages,
        ReferenceType.SYMMETRIC_KEY, "encryption");
      this.getReferences().validateOptionalSingleton(resolver, contextMessages,
        ReferenceType.SYMMETRIC_KEY, "hmac");
      this.getReferences().validateOptionalSingleton(resolver, contextMessages,
        ReferenceType.AUTHORIZATION_POLICY);
      // Handle the predefined symmetric keys.
      SymmetricKeyReferenceUtil.validatePredefinedReferences(
        contextMessages,
        this.getReferences(),
        (validity) -> { this.setHmacKeyValid(validity); },
        (validity) -> { this.setEncKeyValid(validity); });
      // The predefined-key step above reports its results through setHmacKeyValid and
      // setEncKeyValid. That outcome decides whether the symmetric key getters hide their stored
      // references.
      this.getReferences().validateOptionalSingleton(resolver, contextMessages,
        ReferenceType.AUTH_CONTRACT, DECORATOR_RO_CREDENTIALS);
      this.getReferences().validateOptionalSingleton(resolver, contextMessages,
        ReferenceType.AUTH_CONTRACT, DECORATOR_CLIENT_CREDENTIALS);
      // May not use "Any Contract" for the default reference.
      final CFGOReference defaultContractRef =
        this.getReferences().getDefault(ReferenceType.AUTH_CONTRACT);
      // Only the exact identifier "{$AnyContract}" is rejected, and only on the default
      // authorization contract reference.
      if ((defaultContractRef != null)
        && ("{$AnyContract}".equals(defaultContractRef.getRefId())))
        {
        // In mitigation mode the default reference is removed from this object and only a warning
        // is logged, so validation changes the configuration. Otherwise an error is reported and
        // the reference is left in place.
        if (contextMessages.isMitigateErrors())
          {
          contextMessages.addWarning("The default authentication contract specifies \"Any Contract\". The default contract reference must refer to a specific contract so the reference will be ignored.");
          this.getReferences().removeReference(defaultContractRef);
          }
        else
          {
          contextMessages.addError("The default authentication contract specifies \"Any Contract\". The default contract reference must refer to a specific contract.");
          }
        }
      }
    }

  /**
   * Write the first content: the references of this object,
   * followed by the first content of the superclass.
   *
   * @param firstContent The DOM element to which the content is to
   *   be written.
   */
  @Override
  protected void firstContent(
    final Element firstContent)
    {
    // References are written before the superclass content, so they come first among the children.
    this.append(firstContent, this.getReferences());
    super.firstContent(firstContent);
    }

  /**
   * Build a string representation of this object.
   *
   * @param output The output to where the information is written.
   *
   * @param level The indentation level.
   *
   * @return The string buffer containing the string representation.
   */
  @Override
  public StringBuilder buildString(
    final StringBuilder output,
    final int level)
    {
    final StringBuilder retval =
      super.buildString(output, level);
    StringUtil.toString(retval,
      this.getReferences(), level + 1);
    // The resource owner and client credentials identifiers are printed separately, although they
    // are also among the references above.
    StringUtil.toString(retval, "Resource owner grant contract identifier",
      this.getROGrantContractRefId(), level + 1);
    StringUtil.toString(retval, "Client credentials grant contract identifier",
      this.getCCGrantContractRefId(), level + 1);
    return retval;
    }

  }
