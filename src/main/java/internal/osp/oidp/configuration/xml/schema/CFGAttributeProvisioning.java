/*
 * Holds the settings for one provisioned attribute, adding an optional target attribute name to
 * what the decorator base keeps. The name travels through the XML attribute "targetAttrName":
 * FACTORY builds instances from "AttributeMapEntry" elements, and createElement writes the name
 * back. The copy constructor and cloneTemplate carry it over, and equals and hashCode include it.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGAttributeProvisioning
  extends CFGAttributeDecoratorBase<CFGAttributeProvisioning>
{
  //
  // Private, static constants
  //

  private static final String ATTR_TARGET_ATTR_NAME = "targetAttrName";

  //
  // Factory
  //
  private static final XMLBaseFactory<CFGAttributeProvisioning> FACTORY = new CFGFactoryBase<CFGAttributeProvisioning>("AttributeMapEntry")
  {
    @Override
    public CFGAttributeProvisioning newInstance(Element element)
    {
      // The element constructor is private, so this factory is the only way to build an instance
      // from XML.
      return new CFGAttributeProvisioning(element);
    }
  };

  public static XMLBaseFactory<CFGAttributeProvisioning> getFactory()
  {
    return FACTORY;
  }

  //
  // Data members
  //

  private final String m_targetAttrName;

  //
  // Constructors
  //

  public CFGAttributeProvisioning(String localAttrName)
  {
    // Delegates through the two- and three-argument constructors, leaving the native mapping and
    // name as null.
    this(localAttrName, null);
  }

  public CFGAttributeProvisioning(String localAttrName, String nativeMapping)
  {
    this(localAttrName, nativeMapping, null);
  }

  public CFGAttributeProvisioning(String localAttrName, String nativeMapping, String name)
  {
    super(localAttrName, name);

    m_targetAttrName = StringUtil.notEmpty(nativeMapping);
  }

  public CFGAttributeProvisioning(CFGAttributeProvisioning c)
  {
    super(c);

    m_targetAttrName = c.getTargetAttrName();
  }

  private CFGAttributeProvisioning(Element e)
  {
    super(e);

    // Reads the same attribute that createElement writes, so a parse and write round trip keeps
    // the target name.
    m_targetAttrName = XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_TARGET_ATTR_NAME);
  }

  public String getTargetAttrName()
  {
    return m_targetAttrName;
  }

  @Override
  public CFGAttributeProvisioning cloneTemplate()
  {
    // Uses the copy constructor, so the clone keeps this object's target attribute name.
    return new CFGAttributeProvisioning(this);
  }

  //
  // Validation items
  //

  private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new AttrDefString(ATTR_TARGET_ATTR_NAME));

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
  {
    items = super.getValidationItems(items);

    // A null collection from the base is returned as it is, without adding the target-name
    // definition.
    if (items != null)
    {
      items.addAll(VALIDATION_DEFS);
    }

    return items;
  }


  @Override
  public Element createElement(Document doc)
  {
    Element e = super.createElement(doc);

    XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_TARGET_ATTR_NAME, getTargetAttrName());

    return e;
  }

  @Override
  public int hashCode()
  {
    // Mixes the target name into the base hash so that objects equal under equals also hash
    // equally.
    return HashCodeUtil.hash(super.hashCode(), getTargetAttrName());
  }

  @Override
  public boolean equals(Object a)
  {
    if (this == a)
      return true;
    else if (a instanceof CFGAttributeProvisioning)
      return super.equals(a) && StringUtil.areReferencesEqual(getTargetAttrName(), ((CFGAttributeProvisioning) a).getTargetAttrName());
    return false;
  }

  @Override
  public StringBuilder buildString(StringBuilder s, int indent)
  {
    s = super.buildString(s, indent);

    StringUtil.toString(s, "Target attribute name", getTargetAttrName(), indent + 1);

    return s;
  }
}
