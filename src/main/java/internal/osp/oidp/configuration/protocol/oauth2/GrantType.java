package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Definitions for the various OAuth 2.0 grants that a client may use.
 */
public enum GrantType implements XMLEnum<GrantType>
{
  /**
   * The authorization code grant flow.
   */
  AUTHORIZATION_CODE("code"),

  /**
   * The implicit grant flow.
   */
  IMPLICIT("implicit"),

  /**
   * The resource owner password credentials flow.
   */
  RESOURCE_OWNER_PASSWORD_CREDENTIALS("password"),

  /**
   * The client credentials flow.
   */
  CLIENT_CREDENTIALS("client"),

  /**
   * An extension grant.
   */
  EXTENSION("extension");

  /**
   * This is the token read from and written to the configuration. It differs from the constant
   * name, so a constant can be renamed freely, but changing this string changes the accepted XML.
   */
  private final String m_xml;

  private GrantType(String xml)
  { m_xml = xml; }

  @Override
  public GrantType fromXml(String text)
  { return XMLEnumImpl.fromXml(text, this); }

  @Override
  public String toXml()
  { return m_xml; }

  @Override
  public GrantType[] enumValues()
  { return values(); }

  }
