package internal.osp.oidp.configuration.auth.oauth2.oidc;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValue;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.auth.oauth2.CFGOAuth2AuthenticationBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A descriptor for the configuration of an OpenID authentication service.
 */
public class CFGOpenIdAuthentication
  extends CFGOAuth2AuthenticationBase
{
  private static final String TAG_NAME = "OpenIdAuthentication";
  private static final String TAG_REQUEST_PARAMETERS = "RequestParameters";
  private static final String ATTR_LOGIN_HINT_ATTR_NAME = "loginHintAttrName";
  private static final String ATTR_PASS_THROUGH_LOGIN_HINT = "passThroughLoginHint";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.oauth2.oidc.OpenIdAuthenticationClass";
  /**
   * The factory builds instances only through the private element constructor, so every element
   * read from configuration goes through the same attribute and child parsing.
   */
  private static final XMLBaseFactory<CFGOpenIdAuthentication> FACTORY = new CFGFactoryBase<CFGOpenIdAuthentication>(TAG_NAME)
  {
    @Override
    public CFGOpenIdAuthentication newInstance(Element elem)
    {
      return new CFGOpenIdAuthentication(elem);
    }
  };
  /**
   * Provides access to the factory from which instances of this class can be generated.
   */
  public static XMLBaseFactory<CFGOpenIdAuthentication> getFactory()
  {
    return FACTORY;
  }

  /**
   * The name of the profile attribute holding the value for the 'login_hint' parameter.
   */
  private String m_loginHintAttrName;
  /**
   * Flag indicating whether any hint data provided by the service provider should be passed through directly to the OIDC provider.
   */
  private boolean m_passThroughLoginHint = true;
  /**
   * Names and corresponding values of additional fixed values to be sent in control resource requests to the OIDC provider.
   */
  private final Map<String, String> m_requestParameters = new HashMap<String, String>();

  /**
   * Creates a new, empty instance of this class.
   */
  public CFGOpenIdAuthentication(
    String id,
    String name)
  {
    super(id, name, TAG_NAME);
  }

  /**
   * Copy constructor.
   */
  public CFGOpenIdAuthentication(CFGOpenIdAuthentication that)
  {
    super(that);
    // Copying goes through the setters, so the login hint name gets the same normalization as on a
    // fresh read.
    setLoginHintAttrName(that.getLoginHintAttrName());
    setPassThroughLoginHint(that.isPassThroughLoginHint());
    // Parameters are copied entry by entry into this instance's own map, so later adds or removes
    // on either copy do not affect the other.
    setRequestParameters(that.getRequestParameters());
  }

  /**
   * Constructs an instance of this class corresponding to the provided configuration element.
   */
  private CFGOpenIdAuthentication(Element elem)
  {
    super(elem);
    setLoginHintAttrName(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_LOGIN_HINT_ATTR_NAME));
    // A missing attribute reads as true, matching the field initializer and the validation
    // default.
    setPassThroughLoginHint(XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, ATTR_PASS_THROUGH_LOGIN_HINT, true));
    // The RequestParameters child may appear at most once and may be absent, in which case the
    // result is null and no parameters are added.
    final ConfigNamedValues values = newInstance(elem, ConfigNamedValues.getFactory(TAG_REQUEST_PARAMETERS, getNamespace()));
    if (null != values)
    {
      // Only enabled entries are kept. A repeated name replaces the earlier value, because the map
      // holds one value per name.
      for (ConfigNamedValue value : values.getEnabledNamedValues())
      {
        addRequestParameter(value.getName(), value.getValue());
      }
    }
  }

  @Override
  public String getJavaClass()
  {
    return IMPLEMENTATION_CLASS;
  }

  /**
   * Gets the name of the profile attribute dedicated to holding a value for the 'login_hint' parameter posted to the IdP from
   * the service provider.
   */
  public String getLoginHintAttrName()
  {
    return m_loginHintAttrName;
  }

  /**
   * Sets the name of the profile attribute dedicated to holding a value for the 'login_hint' parameter posted to the IdP from
   * the service provider.
   */
  public void setLoginHintAttrName(String attrName)
  {
    m_loginHintAttrName = StringUtil.notEmpty(attrName);
  }

  /**
   * Tests whether any hint data provided by the service provider should be passed through directly to the OIDC provider.
   */
  public boolean isPassThroughLoginHint()
  {
    return m_passThroughLoginHint;
  }

  /**
   * Sets whether any hint data provided by the service provider should be passed through directly to the OIDC provider.
   */
  public void setPassThroughLoginHint(boolean passThroughLoginHint)
  {
    m_passThroughLoginHint = passThroughLoginHint;
  }

  /**
   * Gets the corresponding names and values of additional fixed values to be sent in control resource requests to the OIDC provider.
   */
  public Collection<? extends Entry<? extends String, ? extends String>> getRequestParameters()
  {
    // This is a read-only view over the live map, so it reflects later changes. Because the map is
    // a HashMap, iteration order is not insertion order.
    return Collections.unmodifiableCollection(m_requestParameters.entrySet());
  }

  /**
   * Sets the corresponding names and values of additional fixed values to be sent in control resource requests to the OIDC provider.
   */
  public void setRequestParameters(Collection<? extends Entry<? extends String, ? extends String>> parameters)
  {
    // Clearing first makes this a replace, not a merge. A null or empty argument leaves no
    // parameters.
    m_requestParameters.clear();
    if (!CollectionUtil.isEmpty(parameters))
    {
      for (Entry<? extends String, ? extends String> entry : parameters)
      {
        addRequestParameter(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Adds an request parameter name-value pair to the collection of control resource request parameters.
   */
  public void addRequestParameter(String name, String value)
  {
    // Entries with an undefined name are dropped without notice. The value is stored as given,
    // even if null.
    if (StringUtil.isDefined(name))
    {
      m_requestParameters.put(name, value);
    }
  }

  /**
   * Removes the named request parameter from the set of additional parameters.
   * @param name the name of the parameter
   * @return if a value exists for the provided parameter name, the value; {@code null} otherwise
   */
  public String removeRequestParameter(String name)
  {
    // An undefined name returns null and leaves the map unchanged. A null result is also returned
    // when the name maps to a null value.
    if (StringUtil.isDefined(name))
    {
      return m_requestParameters.remove(name);
    }
    return null;
  }

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
    new AttrDefString(ATTR_LOGIN_HINT_ATTR_NAME),
    new AttrDefBoolean(ATTR_PASS_THROUGH_LOGIN_HINT).defaultValue(true),
    new ElementDefStaticChild(ConfigNamedValues.getFactory(TAG_REQUEST_PARAMETERS, CFGOConstants.CFGO_NS).getQName(),
                                                           Cardinality.ZEROORONE)
  );

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> existingItems)
  {
    final Collection<ValidationItem> ret = super.getValidationItems(existingItems);
    // The superclass may return null, and then nothing is added.
    if (null != ret)
    {
      ret.addAll(VALIDATION_DEFINITIONS);
    }
    return ret;
  }

  @Override
  public Element createElement(Document doc)
  {
    Element elem = super.createElement(doc);
    XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_LOGIN_HINT_ATTR_NAME, getLoginHintAttrName());
    // This passes the same default of true that is used when reading the attribute.
    XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_PASS_THROUGH_LOGIN_HINT, isPassThroughLoginHint(), true);
    // The child element is written only when at least one parameter exists. An empty map and an
    // absent element therefore read back the same way.
    if (!CollectionUtil.isEmpty(getRequestParameters()))
    {
      final ConfigNamedValues values = new ConfigNamedValues(TAG_REQUEST_PARAMETERS, getNamespace());
      for (Entry<? extends String, ? extends String> parameter : getRequestParameters())
      {
        values.add(parameter.getKey(), parameter.getValue());
      }
      append(elem, values);
    }
    return elem;
  }

  /**
   * Special value for the loginHintAttrName that indicates that no login hint should be sent because the user is already
   * authenticated.
   */
  public static final String VALUE_NONE = "none";

  @Override
  public StringBuilder buildString(StringBuilder buffer,
                                  int indent)
  {
    buffer = super.buildString(buffer, indent);
    // The comparison ignores case, so "NONE" also matches. A null attribute name takes the else
    // branch.
    if (VALUE_NONE.equalsIgnoreCase(getLoginHintAttrName()))
    {
      StringUtil.message(buffer, "No login_hint will be sent for an already-authenticated principal", indent + 1);
    }
    else
    {
      StringUtil.toString(buffer, "login_hint attribute name", getLoginHintAttrName(), indent + 1);
    }
    StringUtil.toString(buffer, "Pass-through login_hint", isPassThroughLoginHint(), indent + 1);
    if (!CollectionUtil.isEmpty(getRequestParameters()))
    {
      StringUtil.label(buffer, "Additional request parameters", indent + 1);
      for (Entry<? extends String, ? extends String> parameter : getRequestParameters())
      {
        // A parameter whose value is undefined is listed by name alone.
        if (StringUtil.isDefined(parameter.getValue()))
        {
          StringUtil.toString(buffer, parameter.getKey(), parameter.getValue(), indent + 2);
        }
        else
        {
          buffer.append(StringUtil.getSpaces(indent + 2)).append(parameter.getKey()).append('\n');
        }
      }
    }
    return buffer;
  }
}
