/*
 * Models a client's key material as a configuration element that holds either keystore child
 * elements or an inline JSON Web Key Set, plus an optional jwks_uri attribute and an enabled flag.
 * The private XML constructor, reached through the factory, reads attributes and keystores first
 * and parses the element text as a JWKS only when no keystore is enabled; createElement writes the
 * same pieces back in that order. applyTemplate fills gaps from another keyset, and validate
 * checks that exactly one kind of key material is present and that keystore uses do not overlap.
 * The copy constructor and cloneTemplate give independent instances by copying every keystore and
 * re-parsing the JWKS.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jwk.JWKeySetFactory;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.CFGOKeyStore;
import internal.osp.framework.configuration.schema.CFGOKeyStore.KeyStoreUse;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  The configuration of a client's set of keys. Clients may provide either one
 *  or more keystore instances or a JWKS.
 *
 */
@SuppressWarnings("synthetic-access")
public class CFGKeySet
  extends XMLBase
  implements
  HasIsEnabled,
  HasCloneTemplate<CFGKeySet>,
  HasApplyTemplate<CFGKeySet>
  {
  //
  // Static
  //

  /**
   *  The element name for client keysets.
   */
  private static final String TAG_NAME = "KeySet";

  /**
   *  The attribute name for any external jwks.
   */
  private static final String ATTR_JWKS_URI = "jwks_uri";

  /**
   *  The keystore uses that are allowed in an enabled keystore defined as part
   *  of a client's keyset definition.
   */
  private static final Collection<? extends KeyStoreUse> ALLOWED_KEYSTORE_USES =
    CollectionUtil.finalCollection(
      new KeyStoreUse[] {
      KeyStoreUse.ENCRYPTING,
      KeyStoreUse.SIGNING,
      KeyStoreUse.TLS,
      KeyStoreUse.TLS_TRUST});

  /**
   *  The factory for client keyset elements.
   */
  private static final XMLBaseFactory<CFGKeySet> FACTORY =
    new CFGFactoryBase<CFGKeySet>(
      TAG_NAME)
      {
      /**
       * {@inheritDoc}
       */
      @Override
      public CFGKeySet newInstance(
        final Element xmlElement)
        {
        return new CFGKeySet(xmlElement);
        }
      };

  /**
   *  Returns the singleton factory for client keysets.
   */
  public static XMLBaseFactory<CFGKeySet> getFactory()
    {
    return FACTORY;
    }

  /**
   *  A validation item for a single client keyset definition.
   */
  public static final ValidationItem ZERO_OR_ONE =
    new ElementDefStaticChild(
      TAG_NAME,
      CFGOConstants.CFGO_NS,
      Cardinality.ZEROORONE);

  /**
   *  Copies a {@link JWKeySet}.
   */
  protected static JWKeySet copy(
    final JWKeySet jwks)
    {
    // Copies by serializing pretty-printed and parsing the text back with a fresh factory, so the
    // copy shares no objects with the source. The factory is set to ignore bad keys and skip
    // validation so that a set which would fail validate can still be copied.
    final JWKeySetFactory factory = JWKeySetFactory.getNewInstance();
    factory.setIgnoreBadKeys(true);
    factory.setValidate(false);
    // A failure here is rethrown as IllegalStateException without the original exception as its
    // cause.
    try
      { return factory.newInstance(factory.toString(jwks, true)); }
    catch (final IOException | JSONParseException | JWValidationException e)
      { throw new IllegalStateException("Unexpected error copying JWKS"); }
    }

  //
  // Members
  //

  /**
   *  Value for whether the keyset is enabled. Defaults to true.
   */
  private final TemplateBooleanValue m_enabled =
    new TemplateBooleanValue("enabled", true);

  /**
   *  URI value for a remote or external "jwks_uri".
   */
  private final TemplateStringValue m_jwksUri =
    new TemplateStringValue(ATTR_JWKS_URI);

  /**
   *  The client jwks.
   */
  private JWKeySet m_jwks;

  /**
   *  The client keystores.
   */
  private final Collection<CFGOKeyStore> m_keystores =
    new ArrayList<>();

  //
  // Constructor
  //

  /**
   *  Constructor
   */
  public CFGKeySet()
    {
    super(TAG_NAME, CFGOConstants.CFGO_NS);
    }

  /**
   *  Copy constructor
   */
  public CFGKeySet(
    final CFGKeySet that)
    {
    super(that);
    // Template values are copied as values, so whether each one was explicitly set carries over to
    // the new instance.
    getEnabledValue().copy(that.getEnabledValue());
    getJWKSUriValue().copy(that.getJWKSUriValue());

    if (that.getJWKS() != null)
      setJWKS(copy(that.getJWKS()));

    // Each keystore is wrapped in a new CFGOKeyStore so that later changes to either keyset's
    // keystores do not reach the other.
    for (final CFGOKeyStore keystore : that.getKeyStores())
      addKeyStore(new CFGOKeyStore(keystore));
    }

  /**
   *  Constructor
   */
  private CFGKeySet(
    final Element xmlElement)
    {
    super(xmlElement);

    getEnabledValue().set(xmlElement);
    getJWKSUriValue().set(xmlElement);
    // Keystores must be read before the text check below, because isAnyEnabledKeystore decides
    // whether the element text is parsed at all.
    setKeyStores(newCollection(xmlElement, CFGOKeyStore.getFactory()));

    // When any keystore is enabled, the element text is ignored and no JWKS is set, which keeps a
    // parsed keyset from holding both kinds of key material.
    if (!isAnyEnabledKeystore())
      {
      String sJWKS = XMLUtil.getText(xmlElement);
      if (StringUtil.isDefined(sJWKS))
        {
        // The check is repeated after trimming, so text made only of whitespace produces no JWKS
        // and no error.
        sJWKS = sJWKS.trim();
        if (StringUtil.isDefined(sJWKS))
          {
          // Text that does not look like JSON is taken as Base64 and decoded to a UTF-8 string; if
          // decoding throws IllegalArgumentException, the trimmed text is parsed unchanged and any
          // parse error is reported below.
          if (!JSONUtils.isLikelyJSON(sJWKS))
            {
            // Attempt to decode as Base64
            try
              {
              sJWKS = StringUtil.toUTF8String(Base64Util.decode(sJWKS.trim()));
              }
            catch (final IllegalArgumentException ignored)
              {/* not Base64; parse as is */}
            }

          // A fresh factory is used so that its settings stay local: bad keys are ignored and
          // validation is postponed to validate().
          final JWKeySetFactory factory = JWKeySetFactory.getNewInstance();
          factory.setIgnoreBadKeys(true);
          factory.setValidate(false);
          // A parse failure is recorded as a construction error instead of being thrown, so the
          // element still loads with no JWKS set.
          try
            { setJWKS(factory.newInstance(sJWKS)); }
          catch (final JSONParseException | JWValidationException e)
            { getConstructionMessages().addConstructionError("Error parsing JWKS", e); }
          }
        }
      }
    }

  //
  // Template
  //

  /**
   *  Returns the enabled value.
   */
  protected TemplateBooleanValue getEnabledValue()
    { return m_enabled; }

  /**
   *  Returns the jwks uri value.
   */
  protected TemplateStringValue getJWKSUriValue()
    { return m_jwksUri; }

  /**
   *  Returns true if this has no configuration.
   */
  public boolean isEmpty()
    {
    // Enabled and jwks uri are template attributes; also consider the
    // keystores and any jwks.
    return !getEnabledValue().isSet() && !getJWKSUriValue().isSet() &&
      CollectionUtil.isEmpty(getKeyStores()) && getJWKS() == null;
    }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyTemplate(
    final CFGKeySet that)
    {
    // Scalar template values are applied first, then keystores, and only after that the JWKS.
    getEnabledValue().applyTemplate(that.getEnabledValue());
    getJWKSUriValue().applyTemplate(that.getJWKSUriValue());

    // When the template has any keystores, its JWKS is never applied, even if this keyset has
    // neither keystores nor a JWKS.
    if (!CollectionUtil.isEmpty(that.getKeyStores()))
      {
      for (final CFGOKeyStore keyStoreThat : that.getKeyStores())
        {
        // A template keystore is copied in only if no enabled keystore here already covers its
        // getUse() value. Keystores added earlier in this loop count too, so when a keyset with an
        // enabled SIGNING keystore takes a template with SIGNING and ENCRYPTING keystores, only
        // the ENCRYPTING copy is added.
        if (getKeyStore(keyStoreThat.getUse()) == null)
          addKeyStore(new CFGOKeyStore(keyStoreThat));
        }
      }
    else if ((that.getJWKS() != null) && (getJWKS() == null))
      setJWKS(copy(that.getJWKS()));
    }

  /**
   * {@inheritDoc}
   */
  @Override
  public CFGKeySet cloneTemplate()
    { return new CFGKeySet(this); }

  //
  // HasIsEnabled
  //

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled()
    { return getEnabledValue().get() && (getMarkupItem(DisableItem.class) == null); }

  /**
   *  Sets whether the keyset is enabled.
   */
  public void setEnabled(
    final boolean fEnabled)
    { getEnabledValue().set(fEnabled); }

  /**
   *  Returns any jwks uri.
   */
  public String getJWKSUri()
    { return getJWKSUriValue().get(); }

  /**
   *  Sets any jwks uri.
   */
  public void setJWKSUri(
    final String sJWKSUri)
    { getJWKSUriValue().set(StringUtil.notEmpty(sJWKSUri)); }

  /**
   *  Returns any jwks.
   */
  public JWKeySet getJWKS()
    { return m_jwks; }

  /**
   *  Sets any jwks.
   */
  public void setJWKS(
    final JWKeySet jwks)
    { m_jwks = jwks; }

  /**
   *  Sets any jwks.
   */
  public void setJWKS(
    final String sJWKS)
    throws JSONParseException,
           JWValidationException
    {
    // Unlike the XML constructor, this uses the shared factory instance without changing its
    // settings and lets parse or validation exceptions reach the caller; null or undefined text
    // clears the JWKS.
    if (StringUtil.isDefined(sJWKS))
      setJWKS(JWKeySetFactory.getInstance().newInstance(sJWKS));
    else
      setJWKS((JWKeySet)null);
    }

  /**
   *  Returns any keystores that are part of the client keyset.
   **/
  public Collection<? extends CFGOKeyStore> getKeyStores()
    { return Collections.unmodifiableCollection(m_keystores); }

  /**
   *  Returns the first enabled keystore that has the specified use.
   */
  public CFGOKeyStore getKeyStore(
    final KeyStoreUse use)
    {
    // Only enabled keystores are searched, in insertion order, so a disabled keystore with the
    // requested use is skipped and null is returned if no enabled one matches.
    for (final CFGOKeyStore keystore : getEnabledKeyStores())
      {
      if (keystore.getUses().contains(use))
        return keystore;
      }
    return null;
    }

  /**
   *  Sets any keystores that are part of the client keyset.
   **/
  public void setKeyStores(
    final Collection<? extends CFGOKeyStore> keystores)
    { CollectionUtil.copy(m_keystores, keystores); }

  /**
   *  Adds a keystore to the client keyset.
   **/
  public void addKeyStore(
    final CFGOKeyStore keystore)
    {
    // Null is ignored, so the keystore collection never holds null entries.
    if (keystore != null)
      m_keystores.add(keystore);
    }

  /**
   *  Returns true if there exists at least one enabled keystore.
   */
  public boolean isAnyEnabledKeystore()
    {
    // Walks all keystores and stops at the first enabled one.
    for (final CFGOKeyStore keystore : getKeyStores())
      {
      if (keystore.isEnabled())
        return true;
      }
    return false;
    }

  /**
   *   Returns enabled keystores.
   */
  public Iterable<? extends CFGOKeyStore> getEnabledKeyStores()
    {
    // Returns a lazy filtered view instead of a new list, so each iteration reflects the keystores
    // as they are at that time.
    return new Iterable<CFGOKeyStore>()
      {
      /**
       * {@inheritDoc}
       */
      @Override
      public Iterator<CFGOKeyStore> iterator()
        {
        return new Iterator<CFGOKeyStore>()
          {
          // The iterator runs over the unmodifiable view, and m_current holds the next enabled
          // keystore once hasNext has found it.
          private final Iterator<? extends CFGOKeyStore> m_it = getKeyStores().iterator();
          private CFGOKeyStore m_current = null;

          /**
           * {@inheritDoc}
           */
          @Override
          public boolean hasNext()
            {
            // Disabled keystores are skipped until an enabled one is found or the source runs out.
            // Repeated hasNext calls do not advance, because the loop only runs while m_current is
            // null.
            while ((m_current == null) && m_it.hasNext())
              {
              m_current = m_it.next();
              if (!m_current.isEnabled())
                m_current = null;
              }
            return m_current != null;
            }

          /**
           * {@inheritDoc}
           */
          @Override
          public CFGOKeyStore next()
            {
            // Calling hasNext first lets next work even when the caller did not check, and throws
            // NoSuchElementException once no enabled keystore is left.
            if (!hasNext())
              throw new NoSuchElementException();
            final CFGOKeyStore current = m_current;
            // Clearing the cached keystore makes the next hasNext call move on instead of
            // returning the same keystore again.
            m_current = null;
            return current;
            }
          };
        }
      };
    }

  //
  // Verifiable
  //

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate(
    final ValidationMessages validationMessages)
    {
    // A disabled or empty keyset gets no messages at all, so an absent KeySet element never fails
    // validation.
    if (!isEnabled() || isEmpty())
      return;

    try (ValidationMessages messages = validationMessages.pushNestedEntityContext(this))
      {
      // We could either have a jwks, a jwks uri, or one or more keystores.
      //
      // If enabled keystores exist, then at least one of sign, encrypt, tls
      // or tls trust uses must be covered.
      super.validate(messages);

      // Only enabled keystores count as a conflict, so a JWKS next to keystores that are all
      // disabled passes this check.
      if (isAnyEnabledKeystore() && (getJWKS() != null))
        {
        messages.addError(
          "Only one of a JSON Web Key Set (JWKS) or one or more enabled KeyStore " +
          "instances may be specified.");
        }

      // A jwks_uri alone is enough key material here; the URI itself is not fetched or checked.
      if (!isAnyEnabledKeystore() && (getJWKS() == null) && (getJWKSUri() == null))
        {
        messages.addError(
          "No key material specified: One of a JSON Web Key Set (JWKS), a URI " +
            "reference to a JWKS, or an enabled KeyStore instance must be " +
            "specified.");
        }

      // Validate any children
      validate(messages, getKeyStores());

      // The JWKS was parsed without validation, so this is where invalid keys are first reported.
      if (getJWKS() != null)
        {
        // Validate the jwks
        final JWKeySetFactory factory = JWKeySetFactory.getInstance();
        try
          { factory.validate(getJWKS()); }
        catch (final JWValidationException e)
          { messages.addError("JSON Web Key Set failed validation: "+e.getMessage()); }
        }

      if (isAnyEnabledKeystore())
        {
        // Collects each allowed use as enabled keystores claim it; sized for the number of
        // KeyStoreUse values.
        final Collection<KeyStoreUse> uses =
          new HashSet<>(
            CollectionUtil.getHashInitialCapacity(
              KeyStoreUse.values().length));
        // Each allowed use may be provided by only one enabled keystore.
        for (final CFGOKeyStore keystore : getEnabledKeyStores())
            {
            validate(messages, keystore);

            // Keystores are checked in order, so the first enabled keystore with a use claims it
            // and each later one with that use gets an error. For example, two enabled SIGNING
            // keystores give one error, placed in the context of the second keystore.
            for (final KeyStoreUse use : keystore.getUses())
              {
              if (ALLOWED_KEYSTORE_USES.contains(use))
                {
                if (uses.contains(use))
                  {
                  try (ValidationMessages m = messages.pushContext(keystore))
                    {
                    m.addError(
                      ("Use \"" + use.toXml() + "\" already provided by a " +
                        "preceding keystore definition."));
                    }
                  }
                else
                  uses.add(use);
                }
              else
                {
                // A use outside ALLOWED_KEYSTORE_USES only triggers a warning and is never added
                // to uses, so it cannot meet the check below.
                try (ValidationMessages m = messages.pushContext(keystore))
                  {
                  m.addWarning(
                    ("Use \"" + use.toXml() + "\" is not applicable for a client keyset."));
                  }
                }
              }
            }

        // Because uses holds only allowed uses, this error appears when enabled keystores exist
        // but none has an allowed use, as when the only enabled keystore has a non-allowed use:
        // one warning and then this error.
        if (
             !uses.contains(KeyStoreUse.ENCRYPTING)
          && !uses.contains(KeyStoreUse.SIGNING)
          && !uses.contains(KeyStoreUse.TLS_TRUST)
          && !uses.contains(KeyStoreUse.TLS))
            {
            messages.addError(
              ("There must exist an enabled keystore for signing, for encryption, " +
               "for TLS trust, or any combination."));
            }
          }
        // Runs inside the nested context, after every check above, so it sees all errors recorded
        // for this keyset.
        ConfigUtil.disableIfError(this, messages);
      }
    }

  /**
   *  Validation items for the keyset element.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
    CollectionUtil.finalCollection(
      new ValidationItem[] {
      ATTR_DEF_ENABLED_DEFAULT_TRUE,
      new AttrDefString(ATTR_JWKS_URI),
      CFGOKeyStore.ELEMENT_DEF_ZERO_OR_MORE});

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<ValidationItem> getValidationItems(
    final Collection<ValidationItem> validationItems)
    {
    final Collection<ValidationItem> items = super.getValidationItems(validationItems);
    // If the superclass returns null, no keyset items are added and null is passed on.
    if (items != null)
      {
      items.addAll(VALIDATION_ITEMS);
      }
    return items;
    }

  //
  // XMLBase
  //

  /**
   * {@inheritDoc}
   */
  @Override
  public Element createElement(
    final Document ownerDoc)
    {
    final Element xmlElement = super.createElement(ownerDoc);

    // Attributes are written before children and text; the constructor reads them back in the same
    // order.
    getEnabledValue().append(xmlElement);
    getJWKSUriValue().append(xmlElement);
    append(xmlElement, getKeyStores());
    // The JWKS goes into the element's text content. On reading, that text is only parsed when no
    // keystore is enabled, so a keyset holding both would lose its JWKS after a save and reload.
    if (getJWKS() != null)
      {
      // The JWKS is written pretty-printed.
      final JWKeySetFactory factory = JWKeySetFactory.getNewInstance();
      factory.setIgnoreBadKeys(true);
      factory.setValidate(false);
      final String sJWKS;
      // As in copy, the serializing factory ignores bad keys and skips validation so that an
      // invalid set can still be written for the user to correct.
      try
        { sJWKS = factory.toString(getJWKS(), true); }
      catch (final IOException e)
        { throw new IllegalStateException("Unexpected error serializing JWKS"); }
      XMLUtil.setText(xmlElement, sJWKS);
      }

    return xmlElement;
    }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringBuilder buildString(
    final StringBuilder sb,
    final int nIndent)
    {
    // Each field is appended one indent level deeper than the base output.
    final StringBuilder sb2 = super.buildString(sb, nIndent);

    StringUtil.toString(sb2, "Enabled", getEnabledValue(), nIndent + 1);
    StringUtil.toString(sb2, "JWKS URI", getJWKSUriValue(), nIndent + 1);
    StringUtil.toString(sb2, getKeyStores(), nIndent + 1);
    StringUtil.toString(sb2, getJWKS(), nIndent + 1);

    return sb2;
    }
  }
