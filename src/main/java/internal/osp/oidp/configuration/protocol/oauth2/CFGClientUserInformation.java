package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Locale.LanguageRange;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>CFGClientUserInformation</code> class contains OpenID client user information for registration discovery.
 * These are the <code>&lt;LogoUri&gt;</code>,<code>&lt;ClientName&gt;</code>,
 * <code>&lt;PolicyUri&gt;</code>,<code>&lt;Contact&gt;</code> and <code>&lt;TosUri&gt;</code> options for subsequent
 * use in client registration.<br>
 * <code>
 * &lt;UserInformation&gt;<br>
 * &lt;LogoUri&gt;logo_uri&lt;/LogoUri&gt;<br>
 * &lt;ClientName&gt;client_name&lt;/ClientName&gt;<br>
 * &lt;PolicyUri&gt;policy_uri&lt;/PolicyUri&gt;<br>
 * &lt;Contact&gt;&lt;/Contact&gt;<br>
 * &lt;TosUri&gt;tos_uri&lt;/TosUri&gt;<br>
 * &lt;/UserInformation&gt;
 * </code>
 * <br>
 * <code>LogoUri</code>: OPTIONAL. <code>logo_uri</code><br>
 * URI that points to a logo for the client application. <br>
 * <code>ClientName</code>: OPTIONAL. <code>client_name</code><br>
 * Human-readable string name of the client to be presented to the End-User during authorization.<br>
 * <code>PolicyUri</code>: OPTIONAL. <code>policy_uri</code><br>
 * URI that points to a policy document for the client application.<br>
 * <code>Contact</code>: OPTIONAL. <code>contacts</code><br>
 * Can have multiple contact emails as per OIDC requirements.<br>
 * <code>TosUri</code>: OPTIONAL. <code>tos_uri</code><br>
 * URI that points to a terms of service document for the Client.<br>
 * <p>{@code locale} is optional.</p>
 * <ol>
 * <li> Multiple contacts can be defined.</li>
 * <li> An occurrence of a particular tag without a {@code locale} attribute represents the default value to be used.
 * <li> Occurrences of a tag with a {@code locale} attribute will be returned as a collection with the
 * locale appended to the tag.</li>
 * <li>Tag values may (in some cases SHOULD) be translated into the provided locale.</li>
 * </ol>
 * <p>
 * This is consistent with naming conventions in <code>RFC7591</code> and so is used to generate protocol metadata.
 * </p>
 */

public class CFGClientUserInformation
	extends CFGXmlBase
{
	////////////////////////////////////////////////////////////////////////////////
	// Statics

	private static final String TAG_NAME="UserInformation";
	/**
	 * These tag names are shared by parsing, VALIDATION_DEFS and createElement, so a rename must
	 * keep all three in step.
	 */
	private static final String TAG_CONTACT="Contact";
	private static final String TAG_CLIENT_NAME="ClientName";
	private static final String TAG_TOS_URI="TosUri";
	private static final String TAG_POLICY_URI="PolicyUri";
	private static final String TAG_LOGO_URI="LogoUri";

	/**
	 * The locale attribute is read and written with no namespace, in both parseValues and
	 * appendValues.
	 */
	private static final String ATTR_LOCALE="locale";

	//
	//--------------------------------------------------------------------
	//	Factory
	//--------------------------------------------------------------------
	//

	private static final XMLBaseFactory<CFGClientUserInformation> FACTORY = new CFGFactoryBase<CFGClientUserInformation>(TAG_NAME) {
		/*-----------------------------------------------------------------*/
		@Override
		public CFGClientUserInformation newInstance(Element element) {
			return new CFGClientUserInformation(element);
		}
		/*-----------------------------------------------------------------*/
	};

	public static XMLBaseFactory<CFGClientUserInformation> getFactory()
	{
		return FACTORY;
	}

	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(),Cardinality.ZEROORONE);

	//
	////////////////////////////////////////////////////////////////////////////////
	// Members

	private final Collection<String> m_contacts=new LinkedHashSet<>();
	/**
	 * Linked maps keep insertion order, so generated XML, the *Fields lists and the last-resort
	 * fallback in getL10nValue all follow the order in which locales were added.
	 */
	private final Map<Locale,String> m_l10nClientNames=new LinkedHashMap<>();
	private final Map<Locale,String> m_l10nTosUris=new LinkedHashMap<>();
	private final Map<Locale,String> m_l10nPolicyUris=new LinkedHashMap<>();
	private final Map<Locale,String> m_l10nLogoUris=new LinkedHashMap<>();

	/**
	 * These hold the values of tags that have no locale attribute; they are null when there are
	 * none.
	 */
	private String m_clientName;
	private String m_tosUri;
	private String m_policyUri;
	private String m_logoUri;

	////////////////////////////////////////////////////////////////////////////////
	// Constructors/Initialization

	public CFGClientUserInformation()
	{
		super(TAG_NAME);
	}

	/**
	 * Copy Constructor
	 *
	 * @param other information that is to be copy constructed into the current instance
	 */

	public CFGClientUserInformation(CFGClientUserInformation other)
	{
		super(other);
		// Contacts go through the setter, and the localized maps are copied entry by entry, so the
		// copy shares no collection with other.
		setContacts(other.getContacts());
		setClientName(other.getClientName());
		m_l10nClientNames.putAll(other.m_l10nClientNames);
		setTosUri(other.getTosUri());
		m_l10nTosUris.putAll(other.m_l10nTosUris);
		setPolicyUri(other.getPolicyUri());
		m_l10nPolicyUris.putAll(other.m_l10nPolicyUris);
		setLogoUri(other.getLogoUri());
		m_l10nLogoUris.putAll(other.m_l10nLogoUris);
	}

	/**
	 * A child without a locale sets the default through values, so with several such children the
	 * last one wins. A child with a locale goes into vls keyed by Locale.forLanguageTag, where a
	 * repeated tag also keeps the last value. Children whose text is not defined are skipped
	 * whatever their locale.
	 */
	private void parseValues(Element element, String name, HasSetString values,Map<Locale,String> vls)
	{
		for(Element vle : XMLUtil.getChildElementsNS(element,getNamespace(),name)) {
			String loc=XMLUtil.getAttributeNS(vle,Namespace.NULL,ATTR_LOCALE);
			String vlu=XMLUtil.getText(vle);
			if(StringUtil.isDefined(vlu)) {
				if(!StringUtil.isDefined(loc)) {
					 values.setString(vlu);
				} else {
					vls.put(Locale.forLanguageTag(loc),vlu);
				}
			}
		}
	}

	private CFGClientUserInformation(Element element)
	{
		super(element);

		// Parse incoming configuration XML node

		setContacts(XMLUtil.getAllNS(element,getNamespace(),TAG_CONTACT));

		// The lambdas route defaults through the public setters, so any normalization a setter
		// applies also applies to parsed values.
		parseValues(element,TAG_CLIENT_NAME,(s)->setClientName(s),m_l10nClientNames);
		parseValues(element,TAG_TOS_URI,(s)->setTosUri(s),m_l10nTosUris);
		parseValues(element,TAG_POLICY_URI,(s)->setPolicyUri(s),m_l10nPolicyUris);
		parseValues(element,TAG_LOGO_URI,(s)->setLogoUri(s),m_l10nLogoUris);
	}

	/**
	 * If all of the properties are empty, the collection is empty.
	 *
	 * @return true if and only if all of the properties are empty
	 */

	public boolean isEmpty()
	{
		// Both the default and the localized map of every field must be empty. A localized value
		// alone makes the instance non-empty.
		return	 CollectionUtil.isEmpty(getContacts())
			&& !StringUtil.isDefined(getClientName())
			&&  CollectionUtil.isEmpty(m_l10nClientNames)
			&& !StringUtil.isDefined(getTosUri())
			&&  CollectionUtil.isEmpty(m_l10nTosUris)
			&& !StringUtil.isDefined(getPolicyUri())
			&&  CollectionUtil.isEmpty(m_l10nPolicyUris)
			&& !StringUtil.isDefined(getLogoUri())
			&&  CollectionUtil.isEmpty(m_l10nLogoUris);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Operations

	/**
	 * Returns an unmodifiable collection of the contact properties.
	 *
	 * @return an unmodifiable collection of the contact properties
	 */

	public Collection<? extends String> getContacts() {return CollectionUtil.unmodifiableCollection(m_contacts);}

	/**
	 * Copies the contact properties into this collection of contact properties.
	 *
	 * @param contacts the collection of contact properties that are to be copied into this collection of contact
	 *                 properties
	 */

	public void setContacts(Collection<? extends String> contacts) {CollectionUtil.copy(m_contacts,contacts);}

	/**
	 * Adds a contact to the contact properties
	 *
	 * @param contact {@link String} containing the contact that is to be added to the contact properties
	 */

	public void addContact(String contact) {if(StringUtil.isDefined(contact)) {m_contacts.add(contact);}}

	/**
	 * Removes the contact property equal to {@code contact} from the contact properties
	 *
	 * @param contact the contact property that is to be removed from the contact properties
	 *
	 * @return true of and only if a contact property was removed from the contact properties
	 */

	public boolean removeContact(String contact) {return StringUtil.isDefined(contact)?m_contacts.remove(contact):false;}

	// ---------------------------------------------------------------------------
	// Localization

	/*-------------------------------------------------------------------------*/
	/**
	 * Returns the first {@link Locale} of {@code vls} that matches {@code locale}, or otherwise {@link Locale#US}.
	 *
	 * @param locale the desired {@link Locale}.
	 * @param vls the available {@link Locale}s.
	 *
	 * @return The first matching {@link Locale} of {@code vls}.
	 */

	private Locale filter(Locale locale,Collection<Locale> vls)
	{
		// The ranges are tried in list order: the requested locale first, then en-US. Basic
		// filtering matches a range only to an equal or longer tag, so a request for fr-CA with
		// keys {fr, en-US} returns en-US. The result is null when neither range matches. locale
		// must be non-null, or toLanguageTag throws.
		List<LanguageRange> ranges=new ArrayList<>(2);
		ranges.add(new LanguageRange(locale.toLanguageTag()));
		ranges.add(new LanguageRange(Locale.US.toLanguageTag()));
		return CollectionUtil.getFirst(Locale.filter(ranges,vls));
	}

	/**
	 * The fallback order is: the localized match from filter, then dft, then an exact Locale.US
	 * key, then the first localized value inserted. The result is null only when dft is null and
	 * vls is empty. A defined default wins over every localized value once no range matches.
	 */
	private String getL10nValue(Locale locale,Map<Locale,String> vls,String dft)
	{
		// Look for a substitution

		String vlu=null;
		Locale lcl=filter(locale,vls.keySet());
		if(lcl!=null) {vlu=vls.get(lcl);}

		// If no substitution

		if(vlu==null) {
			// The assignment and the null test are deliberately combined: a non-null default ends
			// the search here.
			if((vlu=dft)==null) {
				vlu=vls.get(Locale.US);
				if(vlu==null) {
					vlu=CollectionUtil.getFirst(vls.values());
				}
			}
		}

		return vlu;
	}

	/**
	 * The default comes first under the bare name, then one "name#tag" entry per locale in map
	 * order. For example, "App" plus {fr:"Appli"} gives [client_name=App, client_name#fr=Appli].
	 * The default is included only if it is defined, and the result is an immutable empty list
	 * when there is nothing to report.
	 */
	private Collection<? extends Entry<? extends String,? extends String>> getNamedValues(String name,Map<Locale,String> vls,String value)
	{
		boolean dft=StringUtil.isDefined(value);
		if(CollectionUtil.isEmpty(vls) && !dft) {return Collections.emptyList();}

		// The capacity matches the exact number of entries added below.
		Collection<Entry<String,String>> flds=new ArrayList<>(vls.size()+(dft?1:0));
		if(dft) {flds.add(CollectionUtil.newEntry(name,value));}

		StringBuilder bld=new StringBuilder();
		for(Entry<Locale,String> e : vls.entrySet()) {
			bld.setLength(0);
			bld.append(name).append('#').append(e.getKey().toLanguageTag());
			flds.add(CollectionUtil.newEntry(bld.toString(),e.getValue()));
		}

		return flds;
	}

	/**
	 * This is the inverse of getNamedValues. Entries are merged into the existing state, never
	 * cleared first. The part before '#' is not checked against the field name. Keys splitting
	 * into more than two parts are ignored. Because split drops trailing empty strings, a key such
	 * as "client_name#" has length 1 and sets the default.
	 */
	private void setValues(Map<Locale,String> vls,HasSetString values,Collection<? extends Entry<? extends String,? extends String>> vles)
	{
		for(Entry<? extends String,? extends String> e : vles) {
			String[] nme;
			if((nme=e.getKey().split("#")).length==1) {
				values.setString(e.getValue());
			} else if(nme.length==2) {
				// A localized entry is stored only when its tag part is defined.
				if(StringUtil.isDefined(nme[1])) {
					vls.put(Locale.forLanguageTag(nme[1]),e.getValue());
				}
			}
		}
	}

	// Client Names

	/**
	 * Returns a <em>human-readable</em> {@link String} <em>name</em> of the client to be presented to the end-user.
	 * This is an optional OIDC client registration property.
	 *
	 * @return a <em>human-readable</em> string <em>name</em> of the client to be presented to the end-user
	 */

	public String getClientName() {return m_clientName;}

	/**
	 * Sets the default client <em>name</em>.
	 *
	 * @param clientName The default client <em>name</em>.
	 */

	public void setClientName(String clientName) {m_clientName=StringUtil.notEmpty(clientName);}

	/**
	 * Returns a <em>human-readable</em> {@link String} <em>name</em> of the client to be presented to the end-user,
	 * localized to {@code locale} if possible.
	 * <p>
	 * This is an optional OIDC client registration property.
	 * </p>
	 *
	 * @param locale the desired {@link Locale} of the client <em>name</em>.
	 *
	 * @return a <em>human-readable</em> {@link String} <em>name</em> of the client to be presented to the end-user
	 * localized to {@code locale} in which to return the <em>name</em>
	 */

	public String getClientName(Locale locale) {return getL10nValue(locale,m_l10nClientNames,m_clientName);}

	/**
	 * Returns a collection of name-value pairs with either the text <code>client_name</code>,
	 * or <code>client_name#<em>&lt;locale-tag&gt;</em></code>, depending whether the value came
	 * from the default field or one of the localized ones.
	 * <p>
	 * This is an optional OIDC client registration property.
	 * </p>
	 *
	 * @return A collection of client <em>names</em>.
	 */

	public Collection<? extends Entry<? extends String,? extends String>> getClientNameFields() {return getNamedValues("client_name",m_l10nClientNames,m_clientName);}

	/**
	 * This accepts the output of getClientNameFields. The same rules apply to the other three
	 * set*s methods.
	 */
	public void setClientNames(Collection<? extends Entry<? extends String,? extends String>> vles) {setValues(m_l10nClientNames,(s)->setClientName(s),vles);}

	// Tos Uris

	/**
	 * Returns a <em>URI</em> that points to a terms of service document for the client.
	 * This is an optional OIDC client registration property.
	 *
	 * @return a <em>URI</em> that points to a terms of service document for the client
	 */

	public String getTosUri() {return m_tosUri;}

	/**
	 * Sets the default client terms of service <em>URI</em>.
	 *
	 * @param tosUri a <em>URI</em> that points to a terms of service document for the client
	 */

	public void setTosUri(String tosUri) {m_tosUri=tosUri;}

	/**
	 * Returns a <em>URI</em> that points to a terms of service document for the client,
	 * localized to {@code locale} if possible.
	 * <p>
	 * This is an optional OIDC client registration property.
	 * </p>
	 *
	 * @param locale the locale in which to return the <em>URI</em>
	 *
	 * @return a <em>URI</em> that points to a terms of service document for the client
	 */

	public String getTosUri(Locale locale) {return getL10nValue(locale,m_l10nTosUris,m_tosUri);}

	/**
	 * Returns a collection of name-value pairs with either the text <code>tos_uri</code>,
	 * or <code>tos_uri#<em>&lt;locale-tag&gt;</em></code>, depending whether the value came
	 * from the default field or one of the localized ones.
	 *
	 * @return Collection of name-value pairs
	 */

	public Collection<? extends Entry<? extends String,? extends String>> getTosUriFields() {return getNamedValues("tos_uri",m_l10nTosUris,m_tosUri);}

	/**
	 * Merges into the existing localized TOS URIs; see setClientNames.
	 */
	public void setTosUris(Collection<? extends Entry<? extends String,? extends String>> vles) {setValues(m_l10nTosUris,(s)->setTosUri(s),vles);}

	// Policy Uris

	/**
	 * Returns a <em>URI</em> that points to a policy document for the client.
	 * This is an optional OIDC client registration property.
	 *
	 * @return a <em>URI</em> that points to a policy document for the client
	 */

	public String getPolicyUri() {return m_policyUri;}

	/**
	 * Sets the default client policy <em>URI</em>.
	 *
	 * @param policyUri a <em>URI</em> that points to a policy document for the client
	 */

	public void setPolicyUri(String policyUri) {m_policyUri=policyUri;}

	/**
	 * Returns a <em>URI</em> that points to a policy document for the client,
	 * localized to {@code locale} if possible.
	 * <p>
	 * This is an optional OIDC client registration property.
	 * </p>
	 *
	 * @param locale the locale in which to return the <em>URI</em>
	 *
	 * @return a <em>URI</em> that points to a policy document for the client
	 */

	public String getPolicyUri(Locale locale) {return getL10nValue(locale,m_l10nPolicyUris,m_policyUri);}

	/**
	 * Returns a collection of name-value pairs with either the text <code>policy_uri</code>,
	 * or <code>policy_uri#<em>&lt;locale-tag&gt;</em></code>, depending whether the value came
	 * from the default field or one of the localized ones.
	 *
	 * @return Collection of name-value pairs
	 */

	public Collection<? extends Entry<? extends String,? extends String>> getPolicyUriFields() {return getNamedValues("policy_uri",m_l10nPolicyUris,m_policyUri);}

	/**
	 * Merges into the existing localized policy URIs; see setClientNames.
	 */
	public void setPolicyUris(Collection<? extends Entry<? extends String,? extends String>> vles) {setValues(m_l10nPolicyUris,(s)->setPolicyUri(s),vles);}

	// Logo Uris

	/**
	 * Returns a <em>URI</em> that points to the logo for the client.
	 * <p>
	 * This is an optional OIDC client registration property.
	 *
	 * @return a <em>URI</em> that points to a logo for the client
	 */

	public String getLogoUri() {return m_logoUri;}

	/**
	 * Sets the default client logo <em>URI</em>.
	 *
	 * @param logoUri a <em>URI</em> that points to to the logo for the client
	 */

	public void setLogoUri(String logoUri) {m_logoUri=logoUri;}

	/**
	 * Returns a <em>URI</em> that points to the logo for the client,
	 * localized to {@code locale} if possible.
	 * <p>
	 * This is an optional OIDC client registration property.
	 * </p>
	 *
	 * @param locale the locale in which to return the <em>URI</em>
	 *
	 * @return a <em>URI</em> that points to the logo for the client
	 */

	public String getLogoUri(Locale locale) {return getL10nValue(locale,m_l10nLogoUris,m_logoUri);}

	/**
	 * Returns a collection of name-value pairs with either the text <code>logo_uri</code>,
	 * or <code>logo_uri#<em>&lt;locale-tag&gt;</em></code>, depending whether the value came
	 * from the default field or one of the localized ones.
	 *
	 * @return Collection of name-value pairs
	 */

	public Collection<? extends Entry<? extends String,? extends String>> getLogoUriFields() {return getNamedValues("logo_uri",m_l10nLogoUris,m_logoUri);}

	/**
	 * Merges into the existing localized logo URIs; see setClientNames.
	 */
	public void setLogoUris(Collection<? extends Entry<? extends String,? extends String>> vles) {setValues(m_l10nLogoUris,(s)->setLogoUri(s),vles);}

	////////////////////////////////////////////////////////////////////////////////
	// Validation

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS=CollectionUtil.finalCollection(
		new ElementDefStaticChild(TAG_CONTACT,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)
	,	new ElementDefStaticChild(TAG_CLIENT_NAME,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)
	,	new ElementDefStaticChild(TAG_TOS_URI,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)
	,	new ElementDefStaticChild(TAG_POLICY_URI,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)
	,	new ElementDefStaticChild(TAG_LOGO_URI,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)
	);

	/**
	 * Every child tag is ZEROORMORE because each field may repeat, once for the default and once
	 * per locale. If the superclass returns null, nothing is added and null is returned.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vis)
	{
		if((vis=super.getValidationItems(vis))!=null) {vis.addAll(VALIDATION_DEFS);}
		return vis;
	}

	////////////////////////////////////////////////////////////////////////////////
	// XML Generation

	/*-------------------------------------------------------------------------*/
	protected void appendValues(Element element,String name,String value,Map<? extends Locale,? extends String> values) 
	{
		// This writes the exact shape parseValues reads back: at most one element without a locale
		// attribute, then one element per locale carrying its language tag.
		Element vle;

		if(StringUtil.isDefined(value)) {
			XMLUtil.setText(XMLUtil.appendChildNS(element,getNamespace(),name),value);
		}

		for(Entry<? extends Locale,? extends String> e : values.entrySet()) {
			vle=XMLUtil.appendChildNS(element,getNamespace(),name);
			XMLUtil.setText(vle,e.getValue());
			XMLUtil.setAttributeNS(vle,Namespace.NULL,ATTR_LOCALE,e.getKey().toLanguageTag());
		}
}

	/*-------------------------------------------------------------------------*/
	@Override
	public Element createElement(Document doc)
	{
		Element element=super.createElement(doc);
		// Contacts are written first, followed by the four localized fields in a fixed order.
		XMLUtil.setAllNS(element,getNamespace(),TAG_CONTACT,getContacts());

		appendValues(element,TAG_CLIENT_NAME,getClientName(),m_l10nClientNames);
		appendValues(element,TAG_TOS_URI,getTosUri(),m_l10nTosUris);
		appendValues(element,TAG_POLICY_URI,getPolicyUri(),m_l10nPolicyUris);
		appendValues(element,TAG_LOGO_URI,getLogoUri(),m_l10nLogoUris);

		return element;
	}

	/*-------------------------------------------------------------------------*/
	protected static void toStringFields(StringBuilder bld, Collection<? extends Entry<? extends String,? extends String>> vles,int level)
	{
		// One indented "key=value" line per entry, so localized values appear as "name#tag=value".
		for(Entry<? extends String,? extends String> e : vles) {
			bld.append(StringUtil.getIndent(level)).append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
	}

	/*-------------------------------------------------------------------------*/
	@Override
	public StringBuilder buildString(StringBuilder bld,int level)
	{
		// The fields are listed in the same order createElement writes them.
		bld=super.buildString(bld,level);
		StringUtil.toStringLabeled(bld,"Contacts",getContacts(),level+1);
		toStringFields(bld,getClientNameFields(),level+1);
		toStringFields(bld,getTosUriFields(),level+1);
		toStringFields(bld,getPolicyUriFields(),level+1);
		toStringFields(bld,getLogoUriFields(),level+1);
		return bld;
	}

	//
	////////////////////////////////////////////////////////////////////////////////
	// Interfaces

	// These are used with lambdas to make the locale-specific tag handling simpler
	// by passing the corresponding set method, allowing the same code to be reused
	// for every tag.
	private interface HasSetString {void setString(String vlu);}
}
