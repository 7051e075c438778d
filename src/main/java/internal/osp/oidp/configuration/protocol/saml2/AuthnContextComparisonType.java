package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Comparison methods that an authentication request can specify for the
 * authentication context it requests, mapped to their XML values.
 */
public enum AuthnContextComparisonType
      implements XMLEnum<AuthnContextComparisonType>
{
   /**
    * Represents an unspecified comparison value.
    */
   UNSPECIFIED        (""),

   /**
    * Each constant carries the exact attribute value written to and read from XML.
    */
   EXACT              ("exact"),

   MINIMUM            ("minimum"),

   BETTER             ("better"),

   MAXIMUM            ("maximum");

   private final String m_xml;

   AuthnContextComparisonType(final String xml)
   {
      m_xml = xml;
   }

   public
   boolean isIgnoreCase()
   {
      // Reports that these XML values are not to be matched ignoring case.
      return false;
   }

   @Override
   public
   AuthnContextComparisonType fromXml(final String xml)
   {
      return XMLEnumImpl.fromXml(xml, this);
   }

   @Override
   public
   String toXml()
   {
      // UNSPECIFIED yields an empty string rather than null.
      return m_xml;
   }

   @Override
   public
   AuthnContextComparisonType[] enumValues()
   {
      return values();
   }
}
