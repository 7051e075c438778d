/*
 * Defines a logout redirect target that writes itself as one XML element and can be read back from
 * it. toXml writes the concrete class name, the return parameter name and three flags as short
 * attributes, and puts the URL in the element text. The static fromXml reads that class name,
 * loads and instantiates the class through the given class loader, and then calls setFromXml on
 * the new instance with the same element. Reading back therefore depends on each implementation's
 * setFromXml understanding the attributes and text that toXml writes.
 */
package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.exception.CoreReflectionException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasIsCaseSensitive;
import internal.atlaslite.jcce.util.ClassUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A logout redirect target that can be written to and read back from XML. The implementing class name is stored in
 * the XML so the right implementation can be instantiated when reading.
 */
public interface HasLogoutRedirect extends HasIsCaseSensitive, HasBuildString {

    /**
     * The element tag is in no namespace, and fromXml only accepts an element whose qualified name
     * matches QNAME_ABBR.
     */
    public static final String TAG_NAME_ABBR = "ru";

    public static final QName QNAME_ABBR = new QName(TAG_NAME_ABBR, Namespace.NULL);

    //
    // attr names
    //

    public static final String ATTR_CLASSNAME = "cn";

    public static final String ATTR_RETURN_PARAM_NAME_ABBR = "r";

    public static final String ATTR_FINAL_ABBR = "f";

    public static final String ATTR_CASE_SENSITIVE_ABBR = "c";

    public static final String ATTR_APP_ONLY_ABBR = "a";

    //
    // accessor methods
    //

    public String getAdapterClassName();

    public String getUrl();

    public void setUrl(String url);

    public String getReturnParamName();

    public void setReturnParamName(String returnParamName);

    public boolean isFinal();

    public void setFinal(boolean bFinal);

    public boolean isCaseSensitive();

    public void setCaseSensitive(boolean bret);

    public boolean isCompareAppOnly();

    public void setCompareAppOnly(boolean bret);

    //
    // xml i/o
    //

    public default Element toXml(Node parent) {
        Element element = XMLUtil.appendChildNS(parent, QNAME_ABBR);

        // The runtime class of the implementation is stored, not the interface, so fromXml later
        // recreates the same concrete type.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CLASSNAME, getClass().getName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RETURN_PARAM_NAME_ABBR, getReturnParamName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FINAL_ABBR, isFinal(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CASE_SENSITIVE_ABBR, isCaseSensitive(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_APP_ONLY_ABBR, isCompareAppOnly(), false);

        // The URL is stored as the element's text content rather than as an attribute.
        XMLUtil.setText(element, getUrl());

        return element;
    }

    public void setFromXml(Element root);

    public static HasLogoutRedirect fromXml(Element element, ClassLoader cl) throws CoreReflectionException {
        HasLogoutRedirect ret = null;

        // A null element, or an element with a different tag, makes fromXml return null instead of
        // throwing.
        if (element != null && XMLUtil.getQName(element).matches(QNAME_ABBR)) {
            String sClass = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_CLASSNAME);

            // If a matching element has no defined class name, there is no type to create, so
            // fromXml throws a CoreReflectionException.
            if (!StringUtil.isDefined(sClass)) {
                throw new CoreReflectionException("Missing classname for HasLogoutRedirect instance", null);
            }

            // The class is resolved through cl and checked against HasLogoutRedirect, then
            // instantiated, and only after that populated from the element.
            ret = (HasLogoutRedirect) ClassUtil.getInstanceFromClass(ClassUtil.getClassFromName(cl, null, sClass, HasLogoutRedirect.class));
            ret.setFromXml(element);
        }

        return ret;
    }
}
