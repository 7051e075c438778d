/*
 * Lists the three visibility settings for an authentication factor and converts each to and from
 * its lower-case XML text.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.XMLEnum;

public enum AuthFactorVisibility
  implements XMLEnum<AuthFactorVisibility>
{
  UNDEFINED("undefined" )
 ,HIDE     ("hide"      )
 ,SHOW     ("show"      )
 ;

  private AuthFactorVisibility( String xmlValue )
  {
    this.m_xmlValue = xmlValue;
  }

  /**
   * @see internal.atlaslite.jcce.xml.XMLEnum#fromXml(java.lang.String)
   */
  @Override
  public AuthFactorVisibility fromXml( String xmlValue )
  {
    // The receiver is the fallback, so an unmatched or null string returns it:
    // UNDEFINED.fromXml("bogus") gives UNDEFINED, while case is ignored, so "SHOW" gives SHOW.
    AuthFactorVisibility rv = this;
    for ( AuthFactorVisibility factorVis : values() )
    {
      if ( factorVis.toXml().equalsIgnoreCase( xmlValue ) )
      {
        rv = factorVis;
        break;
      }
    }
    return rv;
  }

  /**
   * @see internal.atlaslite.jcce.xml.XMLEnum#toXml()
   */
  @Override
  public String toXml()
  {
    return this.m_xmlValue;
  }

  /**
   * @see internal.atlaslite.jcce.xml.XMLEnum#enumValues()
   */
  @Override
  public AuthFactorVisibility[] enumValues()
  {
    return values();
  }

  private final String m_xmlValue;

}
