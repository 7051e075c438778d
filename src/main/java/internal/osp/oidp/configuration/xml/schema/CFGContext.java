/*
 * Models a "Context" element in the CFGO namespace that carries a context string and an LDAP-style
 * search scope as attributes in the null namespace. Instances come from the public constructor,
 * from the copy constructor, or from a DOM Element through the factories. createElement writes the
 * same two attributes back. Both setters turn null into a default, so context is never null and
 * scope is never null. The validation definitions, equals, hashCode and buildString all build on
 * the parent XMLBase result and then add these two values.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGContext extends XMLBase {
	private static final String TAG_NAME = "Context";
	private static final String ATTR_CONTEXT = "context";
	private static final String ATTR_SCOPE = "scope";

	/**
	 * Shared factory for "Context" elements in the CFGO namespace; it builds each instance through
	 * the private Element constructor, which reads both attributes.
	 */
	private static final XMLBaseFactory<CFGContext> FACTORY = new XMLBaseFactoryImpl<CFGContext>(CFGOConstants.CFGO_NS, TAG_NAME) {

		public CFGContext newInstance(Element aiElement) {
			return new CFGContext(aiElement);
		}
	};

	public static XMLBaseFactory<CFGContext> getFactory() {
		return FACTORY;
	}

	/**
	 * Builds a new factory on every call, bound to the given namespace instead of CFGO; elements
	 * it accepts are parsed exactly as with the shared factory.
	 */
	public static XMLBaseFactory<CFGContext> getFactory(Namespace ai_namespace) {
		return new XMLBaseFactoryImpl<CFGContext>(ai_namespace, TAG_NAME) {

			public CFGContext newInstance(Element aiElement) {
				return new CFGContext(aiElement);
			}
		};
	}

	private String m_context;
	/**
	 * BASE here matches the default used when parsing, writing and validating the scope attribute.
	 */
	private SearchScope m_scope = SearchScope.BASE;

	public CFGContext(String ai_context, SearchScope ai_scope) {
		super(TAG_NAME, CFGOConstants.CFGO_NS);
		setContext(ai_context);
		setScope(ai_scope);
	}

	public CFGContext(CFGContext ai_other) {
		super(ai_other);
		setContext(ai_other.getContext());
		setScope(ai_other.getScope());
	}

	/**
	 * Missing attributes fall through the setters: a missing scope yields BASE from
	 * getEnumAttributeNS, and any null context becomes the empty string.
	 */
	private CFGContext(Element ai_element) {
		super(ai_element);
		setContext(XMLUtil.getAttributeNS(ai_element, Namespace.NULL, ATTR_CONTEXT));
		setScope(XMLUtil.getEnumAttributeNS(ai_element, Namespace.NULL, ATTR_SCOPE, SearchScope.BASE));
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return m_context;
	}

	/**
	 * @param ai_context
	 *            the context to set
	 */
	public void setContext(String ai_context) {
		// Normalising null to "" lets equals and hashCode treat an unset context and an empty one
		// the same.
		m_context = null != ai_context ? ai_context : "";
	}

	/**
	 * @return the scope
	 */
	public SearchScope getScope() {
		return m_scope;
	}

	/**
	 * @param ai_scope
	 *            the scope to set
	 */
	public void setScope(SearchScope ai_scope) {
		// A null scope falls back to BASE, so getScope never returns null and the == comparison in
		// equals stays meaningful.
		m_scope = null != ai_scope ? ai_scope : SearchScope.BASE;
	}

	/**
	 * Declares context as a string attribute and scope as an enum attribute whose default is BASE;
	 * these are appended to whatever the parent reports.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.<ValidationItem>finalCollection(
			new AttrDefItem[] { new AttrDefString(ATTR_CONTEXT), new AttrDefEnum(ATTR_SCOPE, SearchScope.BASE).defaultValue(SearchScope.BASE) });

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> ai_collection) {
		Collection<ValidationItem> collection = super.getValidationItems(ai_collection);
		// The parent may return null, in which case nothing is added and null is passed on.
		if (null != collection) {
			collection.addAll(VALIDATION_DEFINITIONS);
		}
		return collection;
	}

	@Override
	public Element createElement(Document aiDocument) {
		Element element = super.createElement(aiDocument);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CONTEXT, getContext());
		// BASE is passed as the scope's default value, the same default the Element constructor
		// uses when reading.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SCOPE, getScope(), SearchScope.BASE);
		return element;
	}

	@Override
	public int hashCode() {
		// Folds the parent hash with context and then scope, using the same fields equals
		// compares.
		return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getContext()), getScope());
	}

	@Override
	public boolean equals(Object ai_other) {
		if (!super.equals(ai_other)) {
			return false;
		} else if (ai_other instanceof CFGContext) {
			// Scope is compared by identity, which works because SearchScope values are enum
			// constants.
			return StringUtil.areReferencesEqual(getContext(), ((CFGContext) ai_other).getContext())
					&& (getScope() == ((CFGContext) ai_other).getScope());
		} else {
			return false;
		}
	}

	@Override
	public StringBuilder buildString(StringBuilder ai_sb, int ai_indentLevel) {
		StringBuilder sb = super.buildString(ai_sb, ai_indentLevel);
		StringUtil.toString(sb, "Context", getContext(), ai_indentLevel + 1);
		StringUtil.toString(sb, "Scope", getScope(), ai_indentLevel + 1);
		return sb;
	}

	/**
	 * Child definition that lets a parent element hold any number of Context elements.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

}
