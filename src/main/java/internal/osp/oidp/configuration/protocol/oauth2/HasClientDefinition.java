/*
 * Declares what every OAuth 2.0/OIDC client definition exposes: client id, client type, secret,
 * issuer URI, request-object flags, redirect URLs, OpenID Connect settings, key set, JWT profile
 * and display options. The interface also carries the XML attribute names and the validation
 * definitions, with their defaults, used to read and check these attributes. getId defaults to the
 * client id. Two nested three-valued enums give the logo and link display choices.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGOpenIdConnect;

/**
 * Interface defining the configuration for OAuth 2.0/OIDC client alias definitions and trusted client definitions.
 */
public interface HasClientDefinition extends HasValidation, HasId
{
  /**
   * These names are reused by the ATTR_DEF_ constants below, so the name a validation item
   * declares matches the attribute it checks.
   */
  String ATTR_TYPE                         = "type";
  String ATTR_ALLOW_NO_USER_INTERACTION    = "allowNoUserInteraction";
  String ATTR_ISSUER_URI                   = "issuerUri";
  String ATTR_RFC9101                      = "RFC9101";
  String ATTR_REQUIRE_SIGNED_REQUEST_OBJECT= "requireSignedRequestObject";
  String ATTR_DISPLAY_CLIENT_LOGO          = "displayClientLogo";
  String ATTR_DISPLAY_CLIENT_NAME          = "displayClientName";
  String ATTR_DISPLAY_CLIENT_LINKS         = "displayClientLinks";

  String getClientId();

  /**
   * {@inheritDoc}
   */
  @Override
  default String getId()
  { return getClientId(); }

  CFGOAuth2Client.ClientType getClientType();

  String getClientSecret();

  boolean isAllowNoUserInteraction();

  String getIssuerUri();

  boolean isRFC9101();

  boolean isRequireSignedRequestObject();

  CFGRedirectUrlList getRedirectUrlList();

  CFGOpenIdConnect getOpenIdConnect();

  CFGKeySet getKeySet();

  CFGJwtProfile getJwtProfile();

  DisplayClientLogo getDisplayClientLogo();

  boolean isDisplayClientName();

  DisplayClientLinks getDisplayClientLinks();

  /**
   * Defaults: client type CONFIDENTIAL, allowNoUserInteraction false, RFC9101 true,
   * requireSignedRequestObject false, logo and link display WHITELIST, and name display true. The
   * issuer URI has no default.
   */
  AttrDefEnum<CFGOAuth2Client.ClientType> ATTR_DEF_TYPE       = new AttrDefEnum<>(ATTR_TYPE, CFGOAuth2Client.ClientType.CONFIDENTIAL).defaultValue(CFGOAuth2Client.ClientType.CONFIDENTIAL);
  AttrDefBoolean ATTR_DEF_ALLOW_NO_USER_INTERACTION           = new AttrDefBoolean(ATTR_ALLOW_NO_USER_INTERACTION).defaultValue(false);
  AttrDefString ATTR_DEF_ISSUER_URI                           = new AttrDefString(ATTR_ISSUER_URI);
  AttrDefBoolean ATTR_DEF_RFC9101                             = new AttrDefBoolean(ATTR_RFC9101).defaultValue(true);
  AttrDefBoolean ATTR_DEF_REQUIRE_SIGNED_REQUEST_OBJECT       = new AttrDefBoolean(ATTR_REQUIRE_SIGNED_REQUEST_OBJECT).defaultValue(false);
  AttrDefEnum<DisplayClientLogo> ATTR_DEF_DISPLAY_CLIENT_LOGO = new AttrDefEnum<>(ATTR_DISPLAY_CLIENT_LOGO, DisplayClientLogo.WHITELIST).defaultValue(DisplayClientLogo.WHITELIST);
  AttrDefBoolean ATTR_DEF_DISPLAY_CLIENT_NAME                 = new AttrDefBoolean(ATTR_DISPLAY_CLIENT_NAME).defaultValue(true);
  AttrDefEnum<DisplayClientLinks> ATTR_DEF_DISPLAY_CLIENT_LINKS = new AttrDefEnum<>(ATTR_DISPLAY_CLIENT_LINKS, DisplayClientLinks.WHITELIST).defaultValue(DisplayClientLinks.WHITELIST);

  /**
   * Maps the XML values "true", "false" and "whitelist" to constants. fromXml passes this constant
   * to XMLEnumImpl.fromXml along with the text.
   */
  enum DisplayClientLogo implements XMLEnum<DisplayClientLogo>
  {
    TRUE("true"),
    FALSE("false"),
    WHITELIST("whitelist");

    private final String m_xml;

    private DisplayClientLogo(String xml)
    { m_xml = xml; }

    @Override
    public DisplayClientLogo fromXml(String xml)
    { return XMLEnumImpl.fromXml(xml, this); }

    @Override
    public String toXml()
    { return m_xml; }

    @Override
    public DisplayClientLogo[] enumValues()
    { return values(); }
  }

  /**
   * Has the same three XML values and the same lookup as DisplayClientLogo, but is a separate
   * type, so the two settings cannot be swapped.
   */
  enum DisplayClientLinks implements XMLEnum<DisplayClientLinks>
  {
    TRUE("true"),
    FALSE("false"),
    WHITELIST("whitelist");

    private final String m_xml;

    private DisplayClientLinks(String xml)
    { m_xml = xml; }

    @Override
    public DisplayClientLinks fromXml(String xml)
    { return XMLEnumImpl.fromXml(xml, this); }

    @Override
    public String toXml()
    { return m_xml; }

    @Override
    public DisplayClientLinks[] enumValues()
    { return values(); }
  }
}
