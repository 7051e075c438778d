/*
 * Holds a principal validator's configuration: a select expression plus optional user and log
 * messages, read from or written to an XML element. The private element constructor, used only by
 * the factory, parses the expression through an XmlFactory for this element's namespace and
 * records a parse failure as a construction message instead of throwing, so a bad expression
 * leaves m_expression unset. validate then reports that case as "Missing expression.", while
 * createElement simply writes no expression child. getJavaClass returns the implementation class
 * name this configuration is paired with.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.osp.framework.configuration.schema.base.CFGOLogMessage;
import internal.osp.framework.configuration.schema.base.CFGOUserMessage;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGPrincipalValidator extends CFGContractExecutableBase
{
   private static final String TAG_NAME = "PrincipalValidator";
   
   private static final String IMPLEMENTATION_CLASS =
      "internal.osp.oidp.service.authentication.classes.PrincipalValidator";
   
   ///////////////////////////////////////////////////////////////////////////
   
   private static final XMLBaseFactory<CFGPrincipalValidator> FACTORY = new CFGFactoryBase<CFGPrincipalValidator>(TAG_NAME)
   {
      // The anonymous factory is the only route from XML into the private element constructor,
      // since that constructor is invisible outside this class.
      @Override
      public CFGPrincipalValidator newInstance(Element element)
      {
         return new CFGPrincipalValidator(element);
      }
   };
   
   ///////////////////////////////////////////////////////////////////////////
   
   public static XMLBaseFactory<CFGPrincipalValidator> getFactory()
   {
      return FACTORY;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   public CFGPrincipalValidator(String id, String name)
   {
      // Passes an empty collection to the base and sets no expression or messages, so an enabled
      // instance built this way fails validate until setExpression is called.
      super(id, name, Collections.emptyList(), TAG_NAME);
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   public CFGPrincipalValidator(CFGPrincipalValidator other)
   {
      super(other);
      
      // Each non-null part is replaced by copyOf or by a message built from other's; null parts
      // stay null rather than being created.
      if (other.getExpression() != null)
         setExpression(other.getExpression().copyOf());
      
      if (other.getUserMessage() != null)
         setUserMessage(new CFGOUserMessage(other.getUserMessage()));
      
      if (other.getLogMessage() != null)
         setLogMessage(new CFGOLogMessage(other.getLogMessage()));
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   private CFGPrincipalValidator(Element element)
   {
      super(element, Collections.emptyList());
      
      // Parsing, validate, getValidationItems and createElement all build an XmlFactory for
      // getNamespace(), so reading, checking and writing use a factory for the same namespace.
      XmlFactory   factory   = XmlFactory.newGeneralInstance(getNamespace());
      
      try
      {
         setExpression(factory.fromXml(element));
      }
      catch (ExpressionParseException e)
      {
         // The parse error is stored rather than thrown, so construction still completes and the
         // user and log messages below are still read.
         getConstructionMessages().addConstructionMessage(e);
      }
      
      setUserMessage(         newInstance(element, CFGOUserMessage.getFactory()));
      setLogMessage(          newInstance(element, CFGOLogMessage.getFactory()));
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   @Override
   public String getJavaClass()
   {
      return IMPLEMENTATION_CLASS;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   private SelectExpression   m_expression;
   
   public SelectExpression getExpression()
   {
      return m_expression;
   }
   
   public void setExpression(SelectExpression value)
   {
      m_expression = value;
   }
   
   ///////////////////////////////////////////////////////////////////////////

   private CFGOUserMessage m_userMessage;
   
   public CFGOUserMessage getUserMessage()
   {
      return m_userMessage;
   }
   
   /**
    * Yields null both when no user message is configured and when one exists but is disabled, so
    * callers need only one null check.
    */
   public CFGOUserMessage getEnabledUserMessage()
   {
      return m_userMessage != null && m_userMessage.isEnabled() ? m_userMessage : null;
   }
   
   public void setUserMessage(CFGOUserMessage value)
   {
      m_userMessage = value;
   }
   
   ///////////////////////////////////////////////////////////////////////////

   private CFGOLogMessage  m_logMessage;
   
   public CFGOLogMessage getLogMessage()
   {
      return m_logMessage;
   }

   /**
    * Same rule as getEnabledUserMessage: null for an absent or disabled log message.
    */
   public CFGOLogMessage getEnabledLogMessage()
   {
      return m_logMessage != null && m_logMessage.isEnabled() ? m_logMessage : null;
   }

   public void setLogMessage(CFGOLogMessage value)
   {
      m_logMessage = value;
   }

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public void validate(ValidationMessages messageLog)
   {
      // A disabled validator is skipped entirely and adds no messages.
      if (isEnabled())
      {
         // Messages go into a context pushed for this entity, which try-with-resources closes once
         // validation ends.
         try(ValidationMessages m = messageLog.pushEntityContext(this))
         {
            super.validate(m);
            
            // A null expression, including one that failed to parse in the element constructor, is
            // reported as an error.
            if (getExpression() != null)
               XmlFactory.newGeneralInstance(getNamespace()).validate(m, getExpression());
            else
               m.addError("Missing expression.");
            
            validate(m, getUserMessage());
            validate(m, getLogMessage());
            
            // Runs last so that it sees errors from the base, expression and message checks
            // together.
            ConfigUtil.disableIfError(this, m);
         }
      }
   }
   
   ///////////////////////////////////////////////////////////////////////////

   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
      CollectionUtil.finalCollection
      (
         CFGOUserMessage.ZERO_OR_ONE,
         CFGOLogMessage.ZERO_OR_ONE
      );


   ///////////////////////////////////////////////////////////////////////////
   
   @Override
   public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
   {
      // Order is base items, then the expression factory's items, then the two zero-or-one message
      // children; a null from the base is returned unchanged without additions.
      results = super.getValidationItems(results);
      
      if (null != results)
      {
         results = XmlFactory.newGeneralInstance(getNamespace()).getValidationItems(results);
         
         results.addAll(VALIDATION_DEFINITIONS);
      }
      
      return results;
   }

   
   ///////////////////////////////////////////////////////////////////////////
   
   @Override
   public Element createElement(Document ownerDocument)
   {
      Element  result = super.createElement(ownerDocument);
      
      // With no expression only the messages are appended, so a validator whose expression failed
      // to parse is written without one.
      if (getExpression() != null)
      {
         try
         {
            result.appendChild(XmlFactory.newGeneralInstance(getNamespace()).toXml(ownerDocument, getExpression()));
         }
         catch (ExpressionException e)
         {
            // Checked expression errors are rethrown as XmlCreationException, keeping the cause.
            throw new XmlCreationException("Error creating expression XML representation", e);
         }
      }
      
      append(result, getUserMessage());
      append(result, getLogMessage());      
      
      return result;
   }

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public StringBuilder buildString(StringBuilder sb, int level)
   {
      sb = super.buildString(sb, level);
      
      // Children print one level deeper than this element's own output.
      StringUtil.toString(sb, "Expression",  getExpression(), level + 1);

      StringUtil.toString(sb, getUserMessage(), level + 1);
      StringUtil.toString(sb, getLogMessage(),  level + 1);
      
      return sb;
   }
}
