/*
 * Gathers the SAML 1 constants that other configuration code reads: the assertion namespace,
 * element names, the accepted name-identifier formats, and two maps that translate between short
 * aliases and full format URIs. The alias map ignores case and has six entries, because both
 * "transient" and "nameIdentifier" resolve to NF_TRANSIENT. The reverse map has only five entries
 * and sends that URI back to "nameIdentifier". So "transient" becomes NF_TRANSIENT and then
 * "nameIdentifier" on the way back.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.NamespacePrefix;
import internal.atlaslite.jcce.xml.w3c.NamespaceURI;
import internal.atlaslite.jcce.xml.w3c.QName;

import java.util.Collection;
import java.util.Map;

public class SAMLConstants
{
   /**
    * The prefix is stored without a trailing colon and joined with the URI only through SAML_NS.
    */
   private static final NamespacePrefix SAML_NS_PFX_NO_SEMI
      = NamespacePrefix.get("saml");

   private static final NamespaceURI SAML_NS_URI
      = NamespaceURI.get("urn:oasis:names:tc:SAML:1.0:assertion");

   public static final Namespace SAML_NS
      = Namespace.get(SAML_NS_URI, SAML_NS_PFX_NO_SEMI);

   public static final String ELM_SAML_RESPOND_WITH
      = "RespondWith";

   public static final String ELM_SAML_NAME_IDENTIFIER
      = "NameIdentifier";

   public static final String ELM_XML_SIGNATURE
      = "Signature";

   /**
    * Qualifies RespondWith with the SAML 1 assertion namespace, so only an element in that
    * namespace matches.
    */
   public static final QName RESPOND_WITH
      = new QName(ELM_SAML_RESPOND_WITH, SAML_NS);

   /**
    * The Shibboleth identifier is a full format URI in its own right; it is a member of
    * VALID_NAME_FORMATS and the target of two aliases.
    */
   public static final String NF_TRANSIENT
      = "urn:mace:shibboleth:1.0:nameIdentifier";

   public static final String NF_ALIAS_TRANSIENT
      = "nameIdentifier";
   
   /**
    * Hash-set membership check with exact string matching; it holds the two SAML 2.0 binding URIs,
    * HTTP-Artifact and HTTP-POST.
    */
   public static final Collection<? extends String> VALID_RESPONSE_BINDINGS

      = CollectionUtil.<String>finalHashSet("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact",
                                            "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

   /**
    * Five accepted format URIs, four SAML 1.1 ones plus NF_TRANSIENT; matching is exact, so an
    * alias must go through ALIAS_TO_NAME_FORMAT first.
    */
   public static final Collection<? extends String> VALID_NAME_FORMATS

      = CollectionUtil.<String>finalHashSet("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified",
                                            "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress",
                                            "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName",
                                            "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName",
                                            NF_TRANSIENT);

   /**
    * Tree map ordered by a case-ignoring comparator, so "EMAILADDRESS" and "emailAddress" find the
    * same entry.
    */
   public static final Map<? extends String, ? extends String> ALIAS_TO_NAME_FORMAT

      = CollectionUtil.<String,String>finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                       CollectionUtil.<String,String>newEntry("unspecified", "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"),
                       CollectionUtil.<String,String>newEntry("emailAddress", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress"),
                       CollectionUtil.<String,String>newEntry("X509SubjectName", "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName"),
                       CollectionUtil.<String,String>newEntry("WindowsDomainQualifiedName", "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName"),
                       CollectionUtil.<String,String>newEntry("transient", NF_TRANSIENT),
                       CollectionUtil.<String,String>newEntry(NF_ALIAS_TRANSIENT, NF_TRANSIENT));

   /**
    * Hash map with exact, case-sensitive keys that turns a full URI back into its preferred alias.
    */
   public static final Map<? extends String, ? extends String> NAME_FORMAT_TO_ALIAS

      = CollectionUtil.<String,String>finalHashMap(CollectionUtil.<String,String>newEntry("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", "unspecified"),
                                                   CollectionUtil.<String,String>newEntry("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress", "emailAddress"),
                                                   CollectionUtil.<String,String>newEntry("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName", "X509SubjectName"),
                                                   CollectionUtil.<String,String>newEntry("urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName", "WindowsDomainQualifiedName"),
                                                   CollectionUtil.<String,String>newEntry(NF_TRANSIENT, NF_ALIAS_TRANSIENT));

}
