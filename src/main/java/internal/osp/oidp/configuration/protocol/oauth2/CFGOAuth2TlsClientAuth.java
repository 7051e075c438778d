package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Mutual TLS Client Authentication configuration for a client. 
 */
public class CFGOAuth2TlsClientAuth extends CFGOAuth2TlsClientAuthBase<CFGOAuth2TlsClientAuth>
  implements HasCloneTemplate<CFGOAuth2TlsClientAuth>
{
  ////////////////////////////  
  // Static
  ////////////////////////////
  /////////////////////////
  //  Factory
  /////////////////////////
  private static final XMLBaseFactory<CFGOAuth2TlsClientAuth> FACTORY = 
    new CFGFactoryBase<CFGOAuth2TlsClientAuth>("TlsClientAuth") { 

      @Override
      public CFGOAuth2TlsClientAuth newInstance(Element element)
      {
        return new CFGOAuth2TlsClientAuth(element);
      } };
      
  /**
   * Returns the static factory object. 
   * @return The static factory object. 
   */
  public static XMLBaseFactory<CFGOAuth2TlsClientAuth> getFactory()
  {
    return FACTORY;
  }
  
  ////////////////////////////  
  // Members
  ////////////////////////////
  private String m_subjectValue;
  
  ////////////////////////////  
  // Life Cycle
  ////////////////////////////
  /**
   * Creates a new instance. 
   */
  public CFGOAuth2TlsClientAuth()
  {
  }  
  
  /////////////////////////
  //  XMLCloneable support
  /////////////////////////
  /**
   * Copy constructor. 
   * @param impl The template instance. 
   */
  public CFGOAuth2TlsClientAuth(CFGOAuth2TlsClientAuth impl)
  {
    super(impl);
    setSubjectValue(impl.getSubjectValue());
  }

  /////////////////////////
  //  XML support
  /////////////////////////
  /**
   * Factory constructor. 
   * @param element The XML element. 
   */
  private CFGOAuth2TlsClientAuth(Element element)
  {
    super(element);
    // The subject value is the element's text content rather than an attribute. createElement
    // writes it back the same way.
    setSubjectValue(XMLUtil.getText(element));
  }

  ///////////////////////
  //  Properties
  ///////////////////////
  @Override
  public boolean isEmpty()
  {
    // A subject value alone makes the object non-empty, even when the base settings are all empty.
    return (super.isEmpty() && !StringUtil.isDefined(getSubjectValue()));
  }

  
  @Override
  public CFGOAuth2TlsClientAuth cloneTemplate()
  {
    // This returns a separate copy made through the copy constructor.
    return new CFGOAuth2TlsClientAuth(this);
  }
  
  /**
   * Returns the subject (or SAN) value to check the TLS client certificate for. 
   * @return The subject (or SAN) value to check the TLS client certificate for, or {@code null} if none has been defined. 
   * @see #setSubjectValue(String)
   */
  public String getSubjectValue()
  {
    return m_subjectValue;
  }

  /**
   * Sets the subject (or SAN) value to check the TLS client certificate for. 
   * @param newSubjectValue The subject (or SAN) value to check the TLS client certificate for, or {@code null} if none has been defined. 
   * @see #getSubjectValue()
   */
  public void setSubjectValue(String newSubjectValue)
  {
    m_subjectValue = StringUtil.notEmpty(newSubjectValue);
  }
  
  
  ///////////////////////
  //  ConfigObject Support
  ///////////////////////
  @Override
  public void validate(ValidationMessages messages)
  {
    try (ValidationMessages subMessages = messages.pushContext(this)) 
    {
      super.validate(subMessages);
      
      // A subject value is required only for TLS_CLIENT_AUTH. Other types pass without one.
      if ((getType() == TlsClientAuthType.TLS_CLIENT_AUTH) && !StringUtil.isDefined(getSubjectValue()))
        subMessages.addError("Missing subject value.");
    }
  }

  
  @Override
  public Element createElement(Document doc)
  {
    Element element = super.createElement(doc);
    XMLUtil.setText(element, getSubjectValue());
    
    return (element);
  }
  
  
  ///////////////////////
  //  ConfigObject Support
  ///////////////////////
  @Override
  public StringBuilder buildString(StringBuilder builder, int level)
  {
    builder = super.buildString(builder, level);
    builder = StringUtil.toString(builder, "Subject value", getSubjectValue(), level + 1);      // NON-NLS

    return (builder);
  }
}
