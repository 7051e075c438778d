package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Login parameters: a set of named values and decorated references that can be read together as parameters.
 */
public class CFGLoginParameters
      extends CFGXmlBase
      implements HasReferenceValidation, HasApplyTemplate<CFGLoginParameters>, HasCloneTemplate<CFGLoginParameters>
{
   private static final String TAG_NAME = "LoginParameters";

   private static final XMLBaseFactory<CFGLoginParameters> FACTORY =
         new CFGFactoryBase<CFGLoginParameters>(TAG_NAME)
         {
            @Override
            public CFGLoginParameters newInstance(Element p_ele)
            {
               return new CFGLoginParameters(p_ele);
            }
         };

   public static XMLBaseFactory<CFGLoginParameters> getFactory()
   {
      return FACTORY;
   }

   /** This can be used when using elements for validation of this type */
   public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

   private final ReferenceManager m_referenceManager;
   /**
    * Ordered by name ignoring case, so names are unique regardless of case. For example, with
    * "Realm" present, adding "realm" is rejected and "Realm" keeps its value. Every name must be
    * non-null, since the comparator calls methods on it.
    */
   private final Collection<ConfigNamedValue> m_namedValues = new TreeSet<>(new NameComparator());


   public CFGLoginParameters()
   {
      super(TAG_NAME);
      m_referenceManager = new ReferenceManager(this, ReferenceType.ALL_TYPES);
   }


   public CFGLoginParameters(CFGLoginParameters p_source)
   {
      super(p_source);
      this.m_referenceManager = new ReferenceManager(this, p_source.getReferenceManager());

      // Each value is copied and then goes through setNamedValue, so the namespace rule there
      // applies to the copy too.
      for (ConfigNamedValue value : p_source.getNamedValues())
         this.setNamedValue(new ConfigNamedValue(value));
   }


   private CFGLoginParameters(Element p_ele)
   {
      super(p_ele);
      m_referenceManager = new ReferenceManager(this, ReferenceType.ALL_TYPES, p_ele);
      // References are read first and named values afterwards. A reference whose name matches a
      // named value is therefore cleared, and the named value wins.
      setNamedValues(newCollection(p_ele, ConfigNamedValue.getFactory(getNamespace())));
   }


   protected ReferenceManager getReferenceManager()
   {
      return m_referenceManager;
   }


   /**
    * Check if there are any parameters for this login parameters set.
    *
    * @return true if this login parameters has no reference parameters and no named values
    */
   public boolean isEmpty()
   {
      // True only when there are neither references nor named values.
      return getReferenceManager().isEmpty() && getNamedValues().isEmpty();
   }


   /**
    * Get the named values in this parameter set
    *
    * @return -- the named values in this parameter set
    */
   public Collection<? extends ConfigNamedValue> getNamedValues()
   {
      return Collections.unmodifiableCollection(m_namedValues);
   }


   /**
    * Set the named values, clearing any references with the same names.
    *
    * @param p_namedValues -- the named values
    */
   public void setNamedValues(Collection<? extends ConfigNamedValue> p_namedValues)
   {
      // After the copy, any reference sharing a name with one of the values is cleared. A null
      // collection clears nothing.
      CollectionUtil.copy(m_namedValues, p_namedValues);

      if (p_namedValues != null)
      {
         for (ConfigNamedValue value : p_namedValues)
         {
            getReferenceManager().clear(value.getName());
         }
      }
   }


   /**
    * Get a named value given the name of the value
    *
    * @param p_name -- the name of the value to find
    * @return -- the named value instance if found, null otherwise
    */
   public ConfigNamedValue getNamedValue(String p_name)
   {
      // Linear scan that ignores case. A null name matches nothing, so null is returned.
      for (ConfigNamedValue value : getNamedValues())
      {
         if (value.getName().equalsIgnoreCase(p_name))
            return value;
      }

      return null;
   }


   /**
    * Add a named value to the collection if no value with the same name is present
    *
    * @param p_value -- the value to set
    */
   public void setNamedValue(ConfigNamedValue p_value)
   {
      // Null is ignored. A reference with the value's name is cleared even when the set rejects
      // the value because the name is already present.
      if (p_value != null)
      {
         // A value from another namespace is rebuilt in this instance's namespace before it is
         // stored.
         if (!getNamespace().equals(p_value.getNamespace()))
         {
            p_value = new ConfigNamedValue(getNamespace(), p_value);
         }

         // The set is ordered by name, so a value with an already present name is not added.
         m_namedValues.add(p_value);

         // Clear any reference with the same name.
         getReferenceManager().clear(p_value.getName());
      }
   }


   /** @see #getReferenceManager() */
   public Collection<? extends CFGOReference> getReferences()
   {
      return getReferenceManager().getReferences();
   }


   /** @see #getReferenceManager() */
   public void setReferences(Collection<? extends CFGOReference> p_references)
   {
      // All existing references are dropped first. References without a defined decorator are
      // silently skipped.
      getReferenceManager().clear();

      if (p_references != null)
      {
         for (CFGOReference reference : p_references)
         {
            // Removing the named value needs only its name, since the set compares by name alone;
            // the null value in the probe does not matter.
            if (StringUtil.isDefined(reference.getDecorator()))
            {
               getReferenceManager().addReference(reference);

               // Remove any named value that was already added under the same name
               m_namedValues.remove(new ConfigNamedValue(getNamespace(), reference.getDecorator(), null));
            }
         }
      }
   }


   public CFGOReference getReference(String p_decorator)
   {
      return CollectionUtil.getFirst(getReferenceManager().getByDecorator(p_decorator));
   }


   public void setReference(CFGOReference p_ref)
   {
      // A reference without a defined decorator is ignored. A named value with the same name is
      // removed, so the reference replaces it.
      if (p_ref != null && StringUtil.isDefined(p_ref.getDecorator()))
      {
         // Clear first - since decorators must be unique it is enough to just clear the decorator.
         getReferenceManager().clear(p_ref.getDecorator());
         m_namedValues.remove(new ConfigNamedValue(getNamespace(), p_ref.getDecorator(), null));

         // Now it's safe to add the reference
         getReferenceManager().addReference(p_ref);
      }
   }


   /**
    * Get the parameters and any references as a collection of parameters.
    *
    * @return a map containing all of the parameters from this instance. The key of the map is the named parameter and
    * the value is the value of the parameter. If there are no parameters found in this instance, then an empty map is
    * returned.
    */
   public Map<? extends String, ? extends String> getParameters()
   {
      // Returns a shared empty map when there is nothing to report.
      if (getNamedValues().isEmpty() && getReferences().isEmpty())
         return Collections.emptyMap();

      Map<String, String> result = new HashMap<>();

      for (ConfigNamedValue nv : getNamedValues())
         result.put(nv.getName(), nv.getValue());

      // References are put after named values, so on an exact name clash the reference's id wins.
      // Keys are case sensitive here, so "Realm" and "realm" both appear.
      for (CFGOReference ref : getReferences())
         result.put(ref.getDecorator(), ref.getRefId());

      return Collections.unmodifiableMap(result);
   }


   /**
    * Get the value of parameter given its name
    *
    * @param p_name -- the name of the parameter to get the value for
    * @return -- the value of the parameter, null if the parameter is not present
    */
   public String getParameter(String p_name)
   {
      // A name that is not defined yields null.
      if (StringUtil.isDefined(p_name))
      {
         // Check for a named value first, and then try the references
         ConfigNamedValue value = getNamedValue(p_name);

         if (null != value)
         {
            return value.getValue();
         }
         else
         {
            for (CFGOReference reference : getReferenceManager().getReferences())
            {
               if (p_name.equalsIgnoreCase(reference.getDecorator()))
               {
                  return reference.getRefId();
               }
            }
         }
      }

      return null;
   }


   /**
    * Set the value of the named parameter.
    *
    * @param p_name  -- the name of the parameter to set
    * @param p_value -- the value to assign to the parameter
    */
   public void setParameter(String p_name, String p_value)
   {
      if (StringUtil.isDefined(p_name))
      {
         // The set keeps an entry whose name is already present, so any value under the name, in
         // any case, is removed first.
         m_namedValues.remove(new ConfigNamedValue(getNamespace(), p_name, null));
         setNamedValue(new ConfigNamedValue(getNamespace(), p_name, p_value));
      }
   }


   /**
    * Set the value of the named parameter to be a reference to the named object. If the parameter is already present, it
    * is replaced.
    *
    * @param p_decorator -- the name of the parameter to set
    * @param p_refid     -- the object id to assign to the parameter
    * @param p_type      -- the type of the object this parameter entry refers to
    */
   public void setParameter(String p_decorator, String p_refid, ReferenceType p_type)
   {
      // Nothing happens unless the decorator, the id and the type are all given. An existing
      // reference with the same decorator is replaced.
      if (StringUtil.isDefined(p_decorator) && StringUtil.isDefined(p_refid) && p_type != null)
      {
         setReference(new CFGOReference(p_refid, p_type, p_decorator, getNamespace()));
      }
   }


   @Override
   public CFGLoginParameters cloneTemplate()
   {
      return new CFGLoginParameters(this);
   }


   @Override
   public void applyTemplate(CFGLoginParameters p_parms)
   {
      // Start with references
      for (CFGOReference templateReference : p_parms.getReferenceManager().getReferences())
      {
         // Only references the target lacks are added, and each is copied so the template's
         // instance is not shared.
         if (!getReferenceManager().contains(templateReference))
         {
            getReferenceManager().addReference(new CFGOReference(templateReference));
         }
      }

      // Now do the named parameters
      for (ConfigNamedValue templateValue : p_parms.getNamedValues())
      {
         // Only use the named parameters that aren't defined in the target
         if (getParameter(templateValue.getName()) == null)
         {
            // A target name holding a null value also reaches this point, and takes the template's
            // value.
            setParameter(templateValue.getName(), templateValue.getValue());
         }
      }
   }


   /** These define the expected validation content of LoginParameters */
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
         CollectionUtil.finalCollection
         (
               CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
               new ElementDefStaticChild(ConfigNamedValue.getFactory(CFGOConstants.CFGO_NS).getQName(), Cardinality.ZEROORMORE)
         );


   @Override
   public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> p_items)
   {
      Collection<ValidationItem> result = super.getValidationItems(p_items);
      if (null != result)
      {
         result.addAll(VALIDATION_DEFINITIONS);
      }

      return result;
   }


   @Override
   public void validate(ValidationMessages p_messages)
   {
      try (ValidationMessages messages = p_messages.pushContext(this))
      {
         super.validate(messages);

         validate(messages, getReferenceManager());

         validate(messages, getNamedValues());

         // Check for missing decorators
         Collection<CFGOReference> toRemove = null;

         for (CFGOReference reference : getReferences())
         {
            if (!StringUtil.isDefined(reference.getDecorator()))
            {
               // When errors are mitigated, references with no decorator are warned about and
               // removed. Otherwise each is reported as an error and kept.
               if (messages.isMitigateErrors())
               {
                  messages.addWarning("Missing decorator: " + reference.getLoggableName() + ". Reference will be removed.");
                  if (toRemove == null)
                  {
                     toRemove = new ArrayList<>();
                  }

                  toRemove.add(reference);
               }
               else
               {
                  messages.addError("Missing decorator: " + reference.getLoggableName());
               }
            }
         }

         // Removal waits until the loop ends so the references are not changed while they are
         // being iterated.
         if (toRemove != null)
         {
            for (CFGOReference reference : toRemove)
            {
               getReferenceManager().removeReference(reference);
            }
         }
      }
   }


   /**
    * Checks only the references, resolving their targets with the given resolver.
    */
   public void validate(ReferenceResolver p_resolver, ValidationMessages p_messages)
   {
      try (ValidationMessages messages = p_messages.pushContext(this))
      {
         getReferenceManager().validate(p_resolver, messages);
      }
   }


   @Override
   protected void firstContent(Element result)
   {
      super.firstContent(result);

      // References are written in firstContent, and named values are appended afterwards in
      // createElement.
      append(result, getReferenceManager());
   }


   @Override
   public Element createElement(Document p_doc)
   {
      Element result = super.createElement(p_doc);

      append(result, getNamedValues());
      return result;
   }


   @Override
   public StringBuilder buildString(StringBuilder p_target, int p_indent)
   {
      StringBuilder result = super.buildString(p_target, p_indent);

      StringUtil.toString(result, getReferenceManager(), p_indent + 1);

      // Add the named values
      StringUtil.toString(result, getNamedValues(), p_indent + 1);

      return result;
   }

   /**
    * Helper class used to compare the names of two ConfigNamedValue instances to determine order within a set of
    * values. Note that this class is not state dependent, so it can be safely instantiated and used within this class
    */
   private static class NameComparator
         implements Comparator<ConfigNamedValue>
   {
      /**
       * Orders by name ignoring case. Equal names collapse into one set entry, and a null name
       * throws NullPointerException.
       */
      @Override
      public int compare(ConfigNamedValue p_val1, ConfigNamedValue p_val2)
      {
         // Names are compared case insensitively
         return p_val1.getName().compareToIgnoreCase(p_val2.getName());
      }
   }
}
