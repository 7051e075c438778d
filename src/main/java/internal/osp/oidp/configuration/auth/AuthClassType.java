/*
 * Enumerates the authentication kinds the configuration can name. Each carries an XML text value,
 * a trust level (negative when none is assigned) and a flag saying whether it counts as an
 * authentication step. Lookup by value ignores case and falls back to INVALID, while lookup by
 * ordinal returns null outside the constant range. Static helpers write a collection as one
 * comma-joined attribute and read it back, dropping unrecognized entries. AuthContextMethod stores
 * these constants by ordinal in its binary image, so declaration order is part of that persisted
 * format.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public enum AuthClassType
  implements XMLEnum<AuthClassType>
{
  /**
   * Ordinals follow declaration order from 0 here, e.g. PASSWORD is 4, TOTP 21 and SMS 36;
   * inserting or reordering constants changes which type a stored binary image decodes to.
   * INVALID's value is null, so it is only ever returned as a fallback, never matched by text.
   */
  INVALID                       (null, -1, false),
  PREVIOUS_SESSION              ("PreviousSession", -1, false),               // no-auth
  INTERNET_PROTOCOL             ("InternetProtocol", 0, true),                // SAML ClassRef
  PROTECTED_PASSWORD            ("ProtectedPassword", 2, true),               // SAML ClassRef
  PASSWORD                      ("Password", 1, true),                        // SAML ClassRef
  PROTECTED_BASIC               ("ProtectedBasic", 2, true),                  // WSTrust but used elsewhere
  BASIC                         ("Basic", 1, true),                           // WSTrust but used elsewhere
  X509                          ("X509", 3, true),                            // WSTrust
  TOKEN                         ("Token", 3, true),                           // WSTrust
  SMARTCARD                     ("SmartCard", 3, true),                       // WSTrust
  SMARTCARDPKI                  ("SmartCardPKI", 4, true),                    // SAML ClassRef
  MOBILE_TEST                   ("MobileTest", -1, true),
  SPNEGO_KERBEROS               ("SPNEGO/Kerberos", 2, true),
  KERBEROS                      ("Kerberos", 2, true),
  MAPPING                       ("Mapping", -1, false),                       // internal
  PROVISIONING                  ("Provisioning", -1, false),                  // internal
  ROLE_ASSIGNMENT               ("RoleAssignment", -1, false),                // internal
  MOBILE_ONE_FACTOR_UNREGISTERED("MobileOneFactorUnregistered", 3, true),    // SAML ClassRef
  MOBILE_TWO_FACTOR_UNREGISTERED("MobileTwoFactorUnregistered", 4, true),    // SAML ClassRef
  MOBILE_ONE_FACTOR_CONTRACT    ("MobileOneFactorContract", 3, true),         // SAML ClassRef
  MOBILE_TWO_FACTOR_CONTRACT    ("MobileTwoFactorContract", 4, true),         // SAML ClassRef
  TOTP                          ("TOTP", 3, true),                            // SAML ClassRef
  HOTP                          ("HOTP", 3, true),                            // SAML ClassRef
  BIOMETRIC                     ("Biometric", 3, true),                       // SAML ClassRef
  BIOMETRIC_FACE                ("Face", 3, true),
  BIOMETRIC_FINGERPRINT         ("Fingerprint", 3, true),
  BIOMETRIC_IRIS                ("Iris", 3, true),
  BIOMETRIC_RETINA              ("Retina", 3, true),
  BIOMETRIC_VOICEPRINT          ("Voiceprint", 3, true),
  GEOLOCATION                   ("GeoLocation", 1, true),                     // SAML ClassRef
  HARDWARE_KEY                  ("HardwareKey", 2, true),                     // SAML ClassRef
  SOFTWARE_KEY                  ("SoftwareKey", 2, true),                     // SAML ClassRef
  KNOWLEDGE_BASED               ("KnowledgeBased", 1, true),                  // SAML ClassRef
  MULTI_CHANNEL                 ("MultiChannel", 2, true),                    // SAML ClassRef
  PIN                           ("PIN", 1, true),                             // SAML ClassRef
  RISK_BASED                    ("RiskBased", 1, true),                       // SAML ClassRef
  SMS                           ("SMS", 2, true),                             // SAML ClassRef
  TELEPHONE                     ("Telephone", 2, true),                       // SAML ClassRef
  USER_PRESENCE                 ("UserPresence", 1, true),                    // SAML ClassRef
  OUT_OF_BOUND_REDIRECTION      ("OutOfBoundRedirection", -1, true),          // internal
  VALIDATION                    ("Validation", -1, false),                    // no auth step
  OTHER                         ("Other", 0, false),                          // Client Side
  DYNAMIC                       ("Dynamic", 0, true),                         // "stand-in" for the authrefs in an authClassCollection
  ;

  /**
   * Maps a plain type to its protected counterpart used over HTTPS.
   */
  private static final Map<? extends AuthClassType,? extends AuthClassType> HTTPS_PROMOTION = CollectionUtil.finalHashMap(new Map.Entry[] { CollectionUtil.newEntry(PASSWORD, PROTECTED_PASSWORD)
                                                                                                                                         , CollectionUtil.newEntry(BASIC,    PROTECTED_BASIC)
                                                                                                                                         });

  /**
   * trustLevel is -1 where no level is assigned; isAuthMethod separates real steps from entries
   * such as MAPPING, PROVISIONING or VALIDATION.
   */
  private AuthClassType( String  value
                       , int     trustLevel
                       , boolean isAuthMethod
                       )
  {
    this.m_value       = value;
    this.m_trustLevel  = trustLevel;
    this.m_authMethod  = isAuthMethod;
  }

  /**
   * @return the trust level if known. else negative number
   */
  public int getTrustLevel()
  {
    return this.m_trustLevel;
  }

  public String getValue()
  {
    return this.m_value;
  }

  /**
   * @return true if this type represents a authentication step (not no-auth, build-in, or client-side).
   */
  public boolean isAuthMethod()
  {
    return this.m_authMethod;
  }

  /**
   * @return the type whose value matches ignoring case, else {@link #INVALID}.
   */
  public static AuthClassType fromValue( final String value )
  {
    // Starting from INVALID makes a null argument or an unmatched string return INVALID rather
    // than null.
    AuthClassType rv = INVALID;
    if ( value != null )
    {
      for ( AuthClassType type : values() )
      {
        // Comparison is whole-string apart from case: "smartcard" yields SMARTCARD and is not
        // confused with SmartCardPKI. INVALID's null value never matches because equalsIgnoreCase
        // returns false for null.
        if ( value.equalsIgnoreCase( type.getValue() ) )
        {
          rv = type;
          break;
        }
      }
    }
    return rv;
  }

  /**
   * @see internal.atlaslite.jcce.xml.XMLEnum#fromXml(java.lang.String)
   */
  public AuthClassType fromXml( String xmlValue )
  {
    // Delegates to the static lookup, so the receiving constant plays no part and any constant can
    // be used to call it.
    return fromValue( xmlValue );
  }

  /**
   * @see internal.atlaslite.jcce.xml.XMLEnum#toXml()
   */
  public String toXml()
  {
    return getValue();
  }

  @Override
  public AuthClassType[] enumValues()
  {
    return values();
  }

  /**
   * Walks values() counting positions, giving the constant whose ordinal equals the argument; a
   * negative or too-large ordinal, such as 200, returns null, which the binary reader in
   * AuthContextMethod turns into INVALID.
   */
  public static AuthClassType fromOrdinal( final int ordinal )
  {
    int current = 0;
    for (final AuthClassType authClassType : AuthClassType.values())
    {
      if (ordinal == current)
      {
        return authClassType;
      }
      ++current;
    }
    return null;
  }

  /**
   * Method to promote to HTTPS version if possible.
   *
   * @return authClass for HTTPS (if possible), else {@code this} AuthClassType.
   */
  public AuthClassType promoteForHttps()
  {
    // Only PASSWORD and BASIC have entries; they are lifted to their protected variants, e.g.
    // PASSWORD (trust 1) becomes PROTECTED_PASSWORD (trust 2).
    AuthClassType rv = HTTPS_PROMOTION.get( this );
    // Every other type, the protected ones included, maps to itself, so promoting twice gives the
    // same result as promoting once.
    if ( rv == null ) rv = this;
    return rv;
  }

  /**
   * Writes the types in iteration order as one comma-separated attribute, e.g. [PASSWORD, X509]
   * becomes "Password,X509"; a null or empty collection leaves the element untouched instead of
   * writing an empty attribute.
   */
  public static void toXml( final Element                                  element
                          , final Namespace                                namespace
                          , final String                                   attrName
                          , final Collection<? extends AuthClassType>      collection )
  {
    if ( !CollectionUtil.isEmpty( collection ) )
    {
      final StringBuilder s = new StringBuilder();
      // extra is false only before the first item, so commas go between entries and never lead or
      // trail.
      boolean extra = false;
      for ( AuthClassType type : collection )
      {
        if ( extra )
        {
          s.append( ',' );
        }
        else
        {
          extra = true;
        }
        s.append( type.toXml() );
      }
      XMLUtil.setAttributeNS( element
                            , namespace
                            , attrName
                            , s.toString() );
    }
  }

  /**
   * Reverses the static toXml: the attribute text is split on commas and each piece is looked up
   * case-insensitively through fromValue.
   */
  public static Collection<? extends AuthClassType> fromXml( final Element element
                                                           , final Namespace namespace
                                                           , final String attrName )
  {
    final Collection<String> tmpCol = StringUtil.fromSingleString( XMLUtil.getAttributeNS( element
                                                                                        , namespace
                                                                                        , attrName )
                                                                  , ","
                                                                 );
    if ( !CollectionUtil.isEmpty( tmpCol ) )
    {
      final List<AuthClassType> rv = new ArrayList<AuthClassType>( tmpCol.size() );
      AuthClassType authType;
      for ( final String val : tmpCol )
      {
        authType = AuthClassType.INVALID.fromXml( val );
        // Unknown names are dropped silently, so "Password,Bogus,X509" yields [PASSWORD, X509],
        // and a list naming nothing known yields an empty but modifiable list.
        if ( authType != AuthClassType.INVALID )
        {
          rv.add( authType );
        }
      }
      return rv;
    }
    // A missing or empty attribute returns the shared immutable empty list, unlike the modifiable
    // list built above.
    return Collections.emptyList();
  }

  private final String             m_value;
  private final int                m_trustLevel;
  private final boolean            m_authMethod;
}
