/*
 * Models a LandingPage element made of a page attribute, an optional selection expression kept as
 * child XML, and an ordered list of display-link children. An instance comes from one of three
 * sources: the public no-argument constructor, the copy constructor, or the private element
 * constructor that FACTORY calls when parsing. Writing back to XML is split in two. firstContent
 * puts the expression first, and createElement adds the page attribute and the links.
 * getValidationItems and validate combine the base rules with expression and link checks, so that
 * the element can be validated both as raw XML and as an object.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Landing page configuration: a page, an optional selection expression and the display links (display links, sign in
 * help and forgot password controls) presented with it.
 */
public class CFGLandingPage
      extends XMLBase
      implements HasDisplayLinks
{
   private static final String TAG_NAME = "LandingPage";
   private static final String ATTR_PAGE = "page";

   /**
    * Builds an instance from a parsed LandingPage element by calling the private element
    * constructor. ZERO_OR_ONE takes its qualified name from this factory.
    */
   private static final XMLBaseFactory<CFGLandingPage> FACTORY =
         new CFGFactoryBase<CFGLandingPage>(TAG_NAME)
         {
            @Override
            public CFGLandingPage newInstance(Element p_ele)
            {
               return new CFGLandingPage(p_ele);
            }
         };

   public static XMLBaseFactory<CFGLandingPage> getFactory()
   {
      return FACTORY;
   }

   /**
    * Must stay declared after FACTORY: static initializers run in textual order, so getFactory()
    * would otherwise return null at this point.
    */
   public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

   private String m_page;
   private SelectExpression m_expression;
   /**
    * Keeps links in insertion order and allows duplicates. Callers only get a read-only view, so
    * every change has to go through the add, set, remove and replace methods.
    */
   private final Collection<CFGDisplayLinkBase> m_displayLinks = new ArrayList<>();


   public CFGLandingPage()
   {
      super(TAG_NAME, CFGOConstants.CFGO_NS);
   }


   /**
    * A null source expression leaves this copy's expression null. Otherwise the expression goes
    * through copyOf and each link through duplicate before it is stored.
    */
   public CFGLandingPage(CFGLandingPage p_source)
   {
      super(p_source);

      setPage(p_source.getPage());

      if (null != p_source.getExpression())
         setExpression(p_source.getExpression().copyOf());

      for (CFGDisplayLinkBase link : p_source.getDisplayLinks())
      {
         addDisplayLink(link.duplicate());
      }
   }


   private CFGLandingPage(Element p_ele)
   {
      super(p_ele);

      setPage(XMLUtil.getAttributeNS(p_ele, Namespace.NULL, ATTR_PAGE));

      // The general-instance factory is used to read, write and validate the expression.
      // getValidationItems uses newMatchingInstance instead.
      XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
      try
      {
         // A parse problem does not stop construction; it is recorded in the construction messages instead
         setExpression(factory.fromXml(p_ele));
      }
      catch (ExpressionParseException epx)
      {
         // If parsing fails, setExpression is never reached, so the expression stays null and the
         // page and links are still read.
         getConstructionMessages().addConstructionMessage(epx);
      }

      // Only these three child kinds are collected as display links; other child elements are not
      // added to the list.
      setDisplayLinks(newCollection(p_ele, CFGDisplayLink.getFactory(), CFGSignInHelp.getFactory(), CFGForgotPassword.getFactory()));
   }


   public String getPage()
   {
      return m_page;
   }


   public void setPage(String p_page)
   {
      m_page = p_page;
   }


   public SelectExpression getExpression()
   {
      return m_expression;
   }


   public void setExpression(SelectExpression p_expression)
   {
      m_expression = p_expression;
   }


   @Override
   public Collection<? extends CFGDisplayLinkBase> getDisplayLinks()
   {
      // A live view backed by the list, so later adds and removes show through it. Attempts to
      // modify it throw UnsupportedOperationException.
      return Collections.unmodifiableCollection(m_displayLinks);
   }


   @Override
   public void setDisplayLinks(Collection<? extends CFGDisplayLinkBase> p_links)
   {
      CollectionUtil.copy(m_displayLinks, p_links);
   }


   @Override
   public void addDisplayLink(CFGDisplayLinkBase p_link)
   {
      m_displayLinks.add(p_link);
   }


   @Override
   public CFGDisplayLinkBase removeDisplayLink(String p_id)
   {
      // Matches on getUrl, not on an id. Every matching link is removed, and only the last match
      // is returned; null means nothing matched. Example: if links A and B share url u, both go
      // and B is returned.
      CFGDisplayLinkBase result = null;

      for (Iterator<CFGDisplayLinkBase> it = m_displayLinks.iterator(); it.hasNext();)
      {
         CFGDisplayLinkBase current = it.next();
         if (StringUtil.areReferencesEqual(current.getUrl(), p_id))
         {
            result = current;
            it.remove();
         }
      }

      return result;
   }


   @Override
   public CFGDisplayLinkBase removeDisplayLink(CFGDisplayLinkBase p_link)
   {
      // Removes every element equal to p_link and returns the last one removed, or null.
      CFGDisplayLinkBase result = null;

      Iterator<CFGDisplayLinkBase> iterator = m_displayLinks.iterator();
      while (iterator.hasNext())
      {
         CFGDisplayLinkBase current = iterator.next();
         if (current.equals(p_link))
         {
            result = current;
            iterator.remove();
         }
      }

      return result;
   }


   @Override
   public CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase p_link)
   {
      // The new link is appended even when nothing matched, so it moves to the end of the list. A
      // null p_link fails at getUrl before anything is removed.
      CFGDisplayLinkBase result = removeDisplayLink(p_link.getUrl());
      addDisplayLink(p_link);
      return result;
   }


   @Override
   public CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase p_old, CFGDisplayLinkBase p_new)
   {
      // Removes by equality rather than by url. p_new is appended whatever the outcome.
      CFGDisplayLinkBase result = removeDisplayLink(p_old);
      addDisplayLink(p_new);
      return result;
   }


   /** These define the expected content of LandingPage */
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
         CollectionUtil.finalCollection
         (
               new AttrDefString(ATTR_PAGE),
               CFGDisplayLink.ELEMENT_DEF_ZERO_OR_ONE,
               CFGSignInHelp.ELEMENT_DEF_ZERO_OR_ONE,
               CFGForgotPassword.ELEMENT_DEF_ZERO_OR_ONE
         );


   @Override
   public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> p_items)
   {
      Collection<ValidationItem> result = super.getValidationItems(p_items);
      // A null result from the base is passed through unchanged. Otherwise the expression factory
      // may return a different collection, and that is the one the static definitions are added
      // to.
      if (null != result)
      {
         XmlFactory factory = XmlFactory.newMatchingInstance(getNamespace());
         result = factory.<ValidationItem> getValidationItems(result);
         result.addAll(VALIDATION_DEFINITIONS);
      }

      return result;
   }


   @Override
   public void validate(ValidationMessages p_messages)
   {
      // Messages raised inside are attributed to this element, and the pushed context is closed
      // even if a check throws.
      try (ValidationMessages messages = p_messages.pushContext(this))
      {
         super.validate(messages);
         if (null != getExpression())
         {
            XmlFactory expressionFactory = XmlFactory.newGeneralInstance(getNamespace());

            // Validate the expression
            expressionFactory.validate(messages, getExpression());
         }

         // Validate the display links
         validate(messages, getDisplayLinks());
      }
   }


   @Override
   protected void firstContent(Element p_ele)
   {
      // A failure is wrapped in XmlCreationException, so element creation stops instead of
      // silently dropping the expression.
      if (getExpression() != null)
      {
         try
         {
            XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
            p_ele.appendChild(factory.toXml(p_ele.getOwnerDocument(), getExpression()));
         }
         catch (ExpressionException e)
         {
            throw new XmlCreationException("Error creating expression XML representation", e);
         }
      }

      // Called after the expression is appended, so the expression child precedes whatever the
      // base class adds.
      super.firstContent(p_ele);
   }


   @Override
   public Element createElement(Document p_doc)
   {
      Element result = super.createElement(p_doc);

      // Written in the empty namespace, matching how the element constructor reads it.
      XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_PAGE, getPage());
      append(result, getDisplayLinks());

      return result;
   }


   @Override
   public StringBuilder buildString(StringBuilder p_builder, int p_indent)
   {
      StringBuilder result = super.buildString(p_builder, p_indent);
      // Each field is written one level deeper than p_indent, under whatever the base class
      // produced.
      StringUtil.toString(result, "Page", getPage(), p_indent + 1);
      StringUtil.toString(result, "Selection expression", getExpression(), p_indent + 1);
      StringUtil.toString(result, getDisplayLinks(), p_indent + 1);
      return result;
   }
}
