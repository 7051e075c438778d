/*
 * Defines the SAML 2.0 binding, name identifier format and attribute name format URNs, each built
 * by appending a suffix to a shared prefix, and the lookup tables over them. A configured value is
 * either a full URN, matched exactly against a hash set, or a short alias, matched ignoring case
 * in a tree map that yields the full URN. The reverse maps go from a full binding back to the
 * alias it is written as, or to all of its aliases, so they only stay correct while kept in step
 * with the forward alias map.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Map;

/**
 * SAML 2.0 bindings, name identifier formats and attribute name formats, with the short aliases
 * that the configuration accepts for them.
 */
public class SAML2Constants
{
   /**
    * Each binding constant below is this prefix plus a suffix; for example, BINDINGS + "SOAP"
    * gives "urn:oasis:names:tc:SAML:2.0:bindings:SOAP".
    */
   private static final String BINDINGS = "urn:oasis:names:tc:SAML:2.0:bindings:";

   /**
    * Reachable through the alias "soap" but absent from VALID_RESPONSE_BINDINGS, so an exact
    * lookup of it there fails.
    */
   public static final String BINDING_SOAP = BINDINGS + "SOAP";

   /**
    * The alias "paos" maps here, and BINDING_TO_ALIAS writes it back as "paos".
    */
   public static final String BINDING_PAOS = BINDINGS + "PAOS";

   /**
    * Two aliases map here, "redirect" and "HTTP-Redirect"; BINDING_TO_ALIAS writes only "redirect"
    * back, while BINDING_TO_ALIASES lists both.
    */
   public static final String BINDING_HTTP_REDIRECT = BINDINGS + "HTTP-Redirect";

   /**
    * Aliases "post" and "HTTP-POST"; because alias keys compare ignoring case, "http-post" also
    * resolves here.
    */
   public static final String BINDING_HTTP_POST = BINDINGS + "HTTP-POST";

   /**
    * Aliases "artifact" and "HTTP-Artifact"; written back as "artifact".
    */
   public static final String BINDING_HTTP_ARTIFACT = BINDINGS + "HTTP-Artifact";

   /**
    * Like SOAP, reachable through the alias "uri" but not a valid response binding.
    */
   public static final String BINDING_URI = BINDINGS + "URI";

   /**
    * The first four name identifier formats carry the SAML 1.1 prefix; since VALID_NAME_FORMATS
    * matches exactly, substituting the 2.0 prefix would make a value such as the email format fail
    * the set lookup.
    */
   private static final String NF_1_1 = "urn:oasis:names:tc:SAML:1.1:nameid-format:";

   /**
    * Prefix for the kerberos, entity, persistent and transient formats.
    */
   private static final String NF_2_0 = "urn:oasis:names:tc:SAML:2.0:nameid-format:";

   /**
    * Shares the suffix "unspecified" with ANF_UNSPECIFIED, but the two full strings differ by
    * prefix, and each is reached through its own alias map.
    */
   public static final String NF_UNSPECIFIED = NF_1_1 + "unspecified";

   public static final String NF_EMAIL_ADDRESS = NF_1_1 + "emailAddress";

   public static final String NF_X509_SUBJECT_NAME = NF_1_1 + "X509SubjectName";

   public static final String NF_WINDOWS_DOMAIN_QUALIFIED_NAME = NF_1_1 + "WindowsDomainQualifiedName";

   /**
    * The alias "kerberos" resolves here through ALIAS_TO_NAME_FORMAT.
    */
   public static final String NF_KERBEROS = NF_2_0 + "kerberos";

   public static final String NF_ENTITY = NF_2_0 + "entity";

   public static final String NF_PERSISTENT = NF_2_0 + "persistent";

   public static final String NF_TRANSIENT = NF_2_0 + "transient";

   /**
    * Prefix for the three attribute name formats, which only ALIAS_TO_ATTR_NAME_FORMAT refers to.
    */
   private static final String ATTRNAME_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:";

   /**
    * Reached from the alias "unspecified" in ALIAS_TO_ATTR_NAME_FORMAT, a separate map from the
    * name format one with the same key.
    */
   public static final String ANF_UNSPECIFIED = ATTRNAME_FORMAT + "unspecified";

   /**
    * The alias "uri" here is separate from the binding alias "uri", because each map is looked up
    * on its own.
    */
   public static final String ANF_URI = ATTRNAME_FORMAT + "uri";

   /**
    * Reached from the alias "basic", compared ignoring case, so "BASIC" also resolves here.
    */
   public static final String ANF_BASIC = ATTRNAME_FORMAT + "basic";

   /**
    * Bindings on which a response may be sent. Lookups are exact; an alias is mapped through
    * ALIAS_TO_BINDING first.
    */
   public static final Collection<? extends String> VALID_RESPONSE_BINDINGS

      = CollectionUtil.<String>finalHashSet(BINDING_HTTP_POST,
                                            BINDING_HTTP_ARTIFACT,
                                            BINDING_HTTP_REDIRECT,
                                            BINDING_PAOS);

   /**
    * Keys compare ignoring case. Every value is a full binding URN.
    */
   public static final Map<? extends String, ? extends String> ALIAS_TO_BINDING

      = CollectionUtil.<String,String>finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                       CollectionUtil.<String,String>newEntry("soap", BINDING_SOAP),
                       CollectionUtil.<String,String>newEntry("paos", BINDING_PAOS),
                       CollectionUtil.<String,String>newEntry("redirect", BINDING_HTTP_REDIRECT),
                       CollectionUtil.<String,String>newEntry("HTTP-Redirect", BINDING_HTTP_REDIRECT),
                       CollectionUtil.<String,String>newEntry("post", BINDING_HTTP_POST),
                       CollectionUtil.<String,String>newEntry("HTTP-POST", BINDING_HTTP_POST),
                       CollectionUtil.<String,String>newEntry("artifact", BINDING_HTTP_ARTIFACT),
                       CollectionUtil.<String,String>newEntry("HTTP-Artifact", BINDING_HTTP_ARTIFACT),
                       CollectionUtil.<String,String>newEntry("uri", BINDING_URI));

   /**
    * Reverse of ALIAS_TO_BINDING, exact-match, giving the short alias each binding is written
    * back as. Keep it in step with ALIAS_TO_BINDING.
    */
   public static final Map<? extends String, ? extends String> BINDING_TO_ALIAS

      = CollectionUtil.<String,String>finalHashMap(CollectionUtil.<String,String>newEntry(BINDING_SOAP, "soap"),
                                                   CollectionUtil.<String,String>newEntry(BINDING_PAOS, "paos"),
                                                   CollectionUtil.<String,String>newEntry(BINDING_HTTP_REDIRECT, "redirect"),
                                                   CollectionUtil.<String,String>newEntry(BINDING_HTTP_POST, "post"),
                                                   CollectionUtil.<String,String>newEntry(BINDING_HTTP_ARTIFACT, "artifact"),
                                                   CollectionUtil.<String,String>newEntry(BINDING_URI, "uri"));

   /**
    * Every alias of each binding, so an item stored under any alias can be found from the full
    * binding. Keep it in step with ALIAS_TO_BINDING.
    */
   public static final Map<? extends String, ? extends Collection<String>> BINDING_TO_ALIASES

      = CollectionUtil.<String,Collection<String>>finalHashMap(
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_SOAP, CollectionUtil.<String>finalCollection("soap")),
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_PAOS, CollectionUtil.<String>finalCollection("paos")),
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_HTTP_REDIRECT, CollectionUtil.<String>finalCollection("redirect", "HTTP-Redirect")),
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_HTTP_POST, CollectionUtil.<String>finalCollection("post", "HTTP-POST")),
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_HTTP_ARTIFACT, CollectionUtil.<String>finalCollection("artifact", "HTTP-Artifact")),
                       CollectionUtil.<String,Collection<String>>newEntry(BINDING_URI, CollectionUtil.<String>finalCollection("uri")));

   /**
    * A hash set, so matching is exact and case-sensitive: "persistent" or a full URN in other case
    * misses, while "PERSISTENT" resolves through ALIAS_TO_NAME_FORMAT to NF_PERSISTENT, which this
    * set then contains.
    */
   public static final Collection<? extends String> VALID_NAME_FORMATS

      = CollectionUtil.<String>finalHashSet(NF_UNSPECIFIED,
                                            NF_EMAIL_ADDRESS,
                                            NF_X509_SUBJECT_NAME,
                                            NF_WINDOWS_DOMAIN_QUALIFIED_NAME,
                                            NF_KERBEROS,
                                            NF_ENTITY,
                                            NF_PERSISTENT,
                                            NF_TRANSIENT);

   /**
    * Keys compare ignoring case. Every value here also appears in VALID_NAME_FORMATS.
    */
   public static final Map<? extends String, ? extends String> ALIAS_TO_NAME_FORMAT

      = CollectionUtil.<String,String>finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                       CollectionUtil.<String,String>newEntry("unspecified", NF_UNSPECIFIED),
                       CollectionUtil.<String,String>newEntry("emailAddress", NF_EMAIL_ADDRESS),
                       CollectionUtil.<String,String>newEntry("X509SubjectName", NF_X509_SUBJECT_NAME),
                       CollectionUtil.<String,String>newEntry("WindowsDomainQualifiedName", NF_WINDOWS_DOMAIN_QUALIFIED_NAME),
                       CollectionUtil.<String,String>newEntry("kerberos", NF_KERBEROS),
                       CollectionUtil.<String,String>newEntry("entity", NF_ENTITY),
                       CollectionUtil.<String,String>newEntry("persistent", NF_PERSISTENT),
                       CollectionUtil.<String,String>newEntry("transient", NF_TRANSIENT));

   /**
    * Keys compare ignoring case. A value that is no alias is kept as given by the caller.
    */
   public static final Map<? extends String, ? extends String> ALIAS_TO_ATTR_NAME_FORMAT

      = CollectionUtil.<String,String>finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
                       CollectionUtil.<String,String>newEntry("unspecified", ANF_UNSPECIFIED),
                       CollectionUtil.<String,String>newEntry("uri", ANF_URI),
                       CollectionUtil.<String,String>newEntry("basic", ANF_BASIC));
}
