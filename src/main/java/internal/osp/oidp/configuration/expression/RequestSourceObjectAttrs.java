package internal.osp.oidp.configuration.expression;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;
import internal.atlaslite.jcce.expressions.select.eval.convert.IPv4ToBigInteger;
import internal.atlaslite.jcce.expressions.select.eval.convert.IPv6ToBigInteger;
import internal.atlaslite.jcce.expressions.select.eval.convert.NumberConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.TimeOfDayToNumber;
import internal.atlaslite.jcce.i18n.resources.ClassResources;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class keeps track of various attributes available in connection requests.
 */
public class RequestSourceObjectAttrs
implements RequestSourceObjectAttrNames
{
    /**
     * Selects the SourceAttribute subclass built in AttrDefinition.getAttr, which decides how
     * constants are validated. STRING gets the plain class, which accepts any constant.
     */
    private static enum AttrType
    {
        STRING,
        NUMBER,
        DATE_TIME,
        TIME_OF_DAY,
        IP_ADDRESS;
    }
    private static final ClassResources RESOURCES =
        new ClassResources(RequestSourceObjectAttrs.class);

    /**
     * Delimiter around variable name
     */
    private static final String KEY_NAME_DELIMITER_START =
        "RequestSourceObjectAttrs.name-delimiter-start";
    private static final String KEY_NAME_DELIMITER_END =
        "RequestSourceObjectAttrs.name-delimiter-end";

    /**
     * String.split takes a regular expression, and an unescaped "." matches every character, which
     * would yield an empty array. The backslash makes it split on the literal separator, so
     * "Request.Header.Host" gives ["Request", "Header", "Host"].
     */
    private static final String SPLITTER = "\\" + SEPARATOR;

    /**
     * Server attributes.
     */
    private static final Collection<? extends AttrDefinition> SERVER_ATTRS =
        CollectionUtil.finalCollection(
            // Date
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_DATE, AttrType.DATE_TIME),
            // Time of Day
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_TIME_OF_DAY, AttrType.TIME_OF_DAY),
            // Day of Week
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_DAY_OF_WEEK, AttrType.NUMBER),
            // Day of Month
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_DAY_OF_MONTH, AttrType.NUMBER),
            // Day of Year
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_DAY_OF_YEAR, AttrType.NUMBER),
            // Week of Year
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_WEEK_OF_YEAR, AttrType.NUMBER),
            // Month
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SERVER,
                    RequestSourceObjectAttrNames.NAME_MONTH, AttrType.NUMBER));

    /**
     * Request attributes.
     */
    private static final Collection<? extends AttrDefinition> REQUEST_ATTRS =
        CollectionUtil.finalCollection(
            // Parameter
            new ParameterizedAttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_PARAMETER),
            // Header
            new ParameterizedAttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_HEADER),
            // Full URL
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_URL, AttrType.STRING),
            // Protocol
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_PROTOCOL, AttrType.STRING),
            // Scheme
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_SCHEME, AttrType.STRING),
            // Host
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_HOST, AttrType.STRING),
            // Port
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_PORT, AttrType.NUMBER),
            // Remote Host
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_REMOTE_HOST, AttrType.STRING),
            // Remote Address
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_REMOTE_ADDRESS, AttrType.IP_ADDRESS),
            // Remote Port
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_REMOTE_PORT, AttrType.NUMBER),
            // URL Path
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_URL_PATH, AttrType.STRING),
            // Domain
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_DOMAIN, AttrType.STRING),
            // IP Address
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_REQUEST,
                    RequestSourceObjectAttrNames.NAME_IP, AttrType.IP_ADDRESS));

    /**
     * Session attribute names of interest.
     */
    private static final Collection<? extends AttrDefinition> SESSION_ATTRS =
        CollectionUtil.finalCollection(
            // Create Time
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_CREATE_TIME, AttrType.DATE_TIME),
            // Last Used Time
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_LAST_USED_TIME, AttrType.DATE_TIME),
            // Authentication Time
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_AUTH_TIME, AttrType.DATE_TIME),
            // Session Type (General or Transient)
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_TYPE, AttrType.STRING),
            // Is this an authenticated session?
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_AUTHENTICATED, AttrType.STRING),
            // Authentication methods
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_METHODS, AttrType.STRING),
            // Credential roles
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_ROLES, AttrType.STRING),
            // Markup
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_MARKUP, AttrType.STRING),
            // Locale Override
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_LOCALE_OVERRIDE,
                    AttrType.STRING),
            // Locale Override Language
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_LOCALE_OVERRIDE_LANGUAGE, AttrType.STRING),
            // Locale Override Country
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION,
                    RequestSourceObjectAttrNames.NAME_LOCALE_OVERRIDE_COUNTRY, AttrType.STRING));

    /**
     * Session data attribute names of interest.
     */
    private static final Collection<? extends AttrDefinition> SESSION_DATA_ATTRS =
        CollectionUtil.finalCollection(
            // Contract Id
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION_DATA,
                    RequestSourceObjectAttrNames.NAME_CONTRACT_ID, AttrType.STRING),
            // Card Id
            new AttrDefinition(
                    RequestSourceObjectAttrNames.NAME_SESSION_DATA,
                    RequestSourceObjectAttrNames.NAME_CARD_ID, AttrType.STRING));

    /**
     * Groups and attributes.
     */
    private static final Map<? extends String,
                             ? extends Collection<? extends AttrDefinition>> GROUPS =
        CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(
                    RequestSourceObjectAttrNames.NAME_SERVER, SERVER_ATTRS),
            CollectionUtil.newEntry(
                    RequestSourceObjectAttrNames.NAME_REQUEST, REQUEST_ATTRS),
            CollectionUtil.newEntry(
                    RequestSourceObjectAttrNames.NAME_SESSION, SESSION_ATTRS),
            CollectionUtil.newEntry(
                    RequestSourceObjectAttrNames.NAME_SESSION_DATA, SESSION_DATA_ATTRS));

    /**
     * Group names/attributes.
     */
    private final Map<String, SourceAttributeGroup> m_groupsByName =
        new HashMap<String, SourceAttributeGroup>();

    /**
     * Group display names/attributes.
     */
    private final Map<String, SourceAttributeGroup> m_groupsByDisplayName =
        new HashMap<String, SourceAttributeGroup>();

    /**
     * Returns an instance of this class.
     * @param   locale  The locale of interest. If null is passed, the default
     *                  locale for this java instance will be used.
     */
    public static RequestSourceObjectAttrs getInstance(Locale locale)
    {
        // A null locale means the JVM default, and every call builds a new instance.
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        return new RequestSourceObjectAttrs(locale);
    }

    /**
     * Constructor.
     * @param   locale  The locale of interest.
     */
    protected RequestSourceObjectAttrs(Locale locale)
    {
        // Each instance localizes its own groups and attributes from the static definitions, so
        // instances built for different locales hold separate objects.
        for (Map.Entry<? extends String,
                       ? extends Collection<? extends AttrDefinition>> entry : GROUPS.entrySet())
        {
            SourceAttributeGroup group =
                new SourceAttributeGroup(entry.getKey(), entry.getValue(), locale);
            m_groupsByName.put(group.getName(), group);
            // Display names come from locale resources. If two groups share one, whichever comes
            // later in the unspecified iteration order of GROUPS replaces the earlier in this map.
            m_groupsByDisplayName.put(group.getDisplayName(), group);
        }
    }

    /**
     * @return  All attribute groups
     */
    public Collection<? extends SourceAttributeGroup> getGroups()
    {
        // Backed by a HashMap, so group order is unspecified. Callers cannot modify the returned
        // view.
        return Collections.unmodifiableCollection(m_groupsByName.values());
    }

    /**
     * @param   name    The group name (see names in <code>RequestSourceObjectAttrNames</code>)
     * @return  The indicated source attribute group.
     */
    public SourceAttributeGroup getGroup(String name)
    {
        return m_groupsByName.get(name);
    }

    /**
     * @param   displayName The localized display name.
     * @return  The source attribute group with the indicated display name.
     *          Note that group display names are localized for the
     *          {@link Locale} specified during initialization.
     */
    public SourceAttributeGroup getGroupByDisplayName(String displayName)
    {
        return m_groupsByDisplayName.get(displayName);
    }

    /**
     * @param   attrName    The name of a fully-qualified attribute.
     * @return  The attribute group corresponding to the attribute name.
     */
    public SourceAttributeGroup getGroupFromAttrName(String attrName)
    {
        SourceAttributeGroup result = null;
        if (StringUtil.isDefined(attrName))
        {
            // The group is the first segment, so "Request.Header.Host" gives "Request". Input
            // without a separator is used whole as the group name.
            String[] parts = attrName.split(SPLITTER);
            // An input made only of separators, such as "..", splits to an empty array, and this
            // check leaves the result null.
            if (parts.length > 0)
            {
                result = getGroup(parts[0]);
            }
        }
        return result;
    }

    /**
     * @param    attrName   Fully-qualified attribute name
     * @return  The attribute of interest, or null if none is found.
     */
    public SourceAttribute getAttrFromName(String attrName)
    {
        SourceAttribute result = null;
        if (StringUtil.isDefined(attrName))
        {
            SourceAttributeGroup group = getGroupFromAttrName(attrName);
            if (group != null)
            {
                // The full name is passed on unchanged, and the group drops any parameter segment
                // itself.
                result = group.getAttr(attrName);
            }
        }
        return result;
    }

    /**
     * @param   key         The resource key
     * @param   locale      The locale of interest
     * @param   defaultValue    Default value to use if not defined
     * @return  A selector string. If none is defined, the default value is returned.
     */
    protected static String getSelectorString(
        String key, Locale locale, String defaultValue)
    {
        // A result that StringUtil.isDefined rejects is replaced by the default value.
        String result = RESOURCES.getSelectorString(key, locale);
        if (!StringUtil.isDefined(result))
        {
            result = defaultValue;
        }
        return result;
    }

    /**
     * @return  The leaf portion of the input name.
     */
    protected static String getLeaf(String name)
    {
        // "Server.DayOfWeek" gives "DayOfWeek". A name made only of separators splits to nothing
        // and is returned unchanged, and a null name throws NullPointerException.
        String[] parts = name.split(SPLITTER);
        if (parts.length > 0)
        {
            name = parts[parts.length - 1];
        }
        return name;
    }

    public static class SourceAttributeGroup
    {
        /**
         * Group name
         */
        private final String m_name;

        /**
         * Group display name
         */
        private final String m_displayName;

        /**
         * Group description
         */
        private final String m_description;

        /**
         * Map from name to attributes belonging to this group
         */
        private final Map<String, SourceAttribute> m_attrsByName =
            new HashMap<String, SourceAttribute>();

        /**
         * Map from display name to attributes belonging to this group
         */
        private final Map<String, SourceAttribute> m_attrsByDisplayName =
            new HashMap<String, SourceAttribute>();

        /**
         * Constructor.
         * @param   name        The group name
         * @param   attrDefs    The attribute definitions of this group
         * @param   locale      The locale of interest
         */
        private SourceAttributeGroup(String name, Collection<? extends AttrDefinition> attrDefs,
                                     Locale locale)
        {
            m_name = name;
            // Falls back to the raw group name, e.g. "Request", when the locale has no display
            // string.
            m_displayName = getSelectorString(getName(), locale, getName());
            m_description = RESOURCES.getDescriptionString(getName(), locale);
            for (AttrDefinition attrDef : attrDefs)
            {
                // Each attribute is indexed twice, by fully qualified name and by display root. If
                // two attributes share a display root, only the later one stays in the display map
                // and so in getAttributes, while both remain reachable through getAttr.
                SourceAttribute sourceAttribute = attrDef.getAttr(this, locale);
                m_attrsByName.put(sourceAttribute.getName(), sourceAttribute);
                m_attrsByDisplayName.put(
                    sourceAttribute.getDisplayNameRoot(), sourceAttribute);
            }
        }

        /**
         * @return  The group name
         */
        public String getName()
        {
            return m_name;
        }

        /**
         * @return  The localized group display name
         */
        public String getDisplayName()
        {
            return m_displayName;
        }

        /**
         * @return  The localized group description
         */
        public String getDescription()
        {
            return m_description;
        }

        /**
         * @param   name    The attribute short name or fully qualified name to find
         * @return  The attribute indicated by the fully qualified name.
         *          Note that if the input has an associated parameter, it will be
         *          stripped off.
         */
        public SourceAttribute getAttr(String name)
        {
            if (StringUtil.isDefined(name))
            {
                // Keys are fully qualified "Group.Attr" names, so a one-segment input such as
                // "Header" finds nothing. Longer input is cut to its first two segments, e.g.
                // "Request.Header.Host" to "Request.Header".
                String[] parts = name.split(SPLITTER);
                // Strip off parameterized portion, if it's there.
                if (parts.length > 2)
                {
                    name = parts[0] + SEPARATOR + parts[1];
                }
                return m_attrsByName.get(name);
            }
            return null;
        }

        /**
         * @param   displayName The attribute short name or localized fully qualified name to find
         * @return  The attribute indicated by the localized fully qualified name, if such an
         *          attribute exists. Note that if the input displayName has an associated
         *          parameter, it will be stripped off.
         */
        public SourceAttribute getAttrByDisplayName(String displayName)
        {
            if (StringUtil.isDefined(displayName))
            {
                // Strip off any indexing information.
                String[] parts = displayName.split(SPLITTER);
                // Keys are display roots without the group, so only the first segment is used:
                // "Header.Host" is looked up as "Header".
                if (parts.length > 1)
                {
                    displayName = parts[0];
                }
            }
            return m_attrsByDisplayName.get(displayName);
        }

        /**
         * @param   name    The attribute short name or fully qualified name
         * @return  The attribute display name which is the localized short attribute
         *          name or localized fully qualified name.
         */
        public String getAttrDisplayName(String name)
        {
            SourceAttribute attr = getAttr(name);
            if (attr != null)
            {
                // Input with no matching attribute is returned unchanged. Otherwise
                // "Request.Header.Host" becomes the group display name, a separator, and the
                // display name for "Host".
                name = attr.getGroup().getDisplayName() + SEPARATOR +
                    attr.getDisplayNameFromAttrName(name);
            }
            return name;
        }

        /**
         * @return  All attributes for this group
         */
        public Collection<? extends SourceAttribute> getAttributes()
        {
            // This iterates the display-name index, so order is unspecified and it holds one
            // attribute per display root.
            return Collections.unmodifiableCollection(m_attrsByDisplayName.values());
        }
    }

    public static class SourceAttribute
    {
        private final SourceAttributeGroup m_group;
        private final String m_name;
        private final String m_displayName;
        private final String m_description;

        /**
         * Constructor.
         */
        private SourceAttribute(AttrDefinition attrDef,
                                SourceAttributeGroup group,
                                Locale locale)
        {
            m_group = group;
            m_name = attrDef.getName();
            // The resource key is the full name, e.g. "Request.Port". Without a localized string
            // the leaf "Port" is shown.
            m_displayName =
                getSelectorString(attrDef.getName(), locale, getLeaf(attrDef.getName()));
            m_description = RESOURCES.getDescriptionString(attrDef.getName(), locale);
        }

        /**
         * @return  The group to which this attribute belongs
         */
        public SourceAttributeGroup getGroup()
        {
            return m_group;
        }

        /**
         * @return  The (non-localized, non-indexed) attribute name
         */
        public String getName()
        {
            return m_name;
        }

        /**
         * @param   argument    An optional argument to narrow down the definition of the
         *                      attribute name.
         * @return  The non-localized, fully qualified attribute name.
         */
        public String getName(String argument)
        {
            // Plain attributes take no argument, so it is ignored here and in the similar
            // overloads below.
            return getName();
        }

        /**
         * @param   displayName The localized display name of the attribute of interest.
         * @return  The non-localized fully qualified name of the attribute of
         *          interest, including any arguments.
         */
        public String getNameFromDisplayName(String displayName)
        {
            return getName();
        }

        /**
         * @return  Whether or not this attribute has a name that is specialized by a parameter.
         */
        public boolean hasNameParameter()
        {
            return false;
        }

        /**
         * @return  The localized short attribute name
         */
        public String getDisplayName()
        {
            return m_displayName;
        }

        /**
         * @param   argument    An optional argument to narrow down the definition of the
         *                      attribute name.
         * @return  The localized, fully qualified attribute name.
         */
        public String getDisplayName(String argument)
        {
            return getDisplayName();
        }

        /**
         * @param   attrName    The fully qualified attribute name.
         * @return  The display name corresponding to the input fully qualified
         *          attribute name.
         */
        public String getDisplayNameFromAttrName(String attrName)
        {
            return getDisplayName();
        }

        /**
         * @return  The root of the display name.
         */
        public String getDisplayNameRoot()
        {
            return getDisplayName();
        }


        /**
         * @param   attrName    The fully qualified attribute name.
         * @return  The full display name, which is the localized fully qualified
         *          attribute name.
         */
        public String getFullDisplayName(String attrName)
        {
            return getGroup().getDisplayName() + SEPARATOR +
                getDisplayNameFromAttrName(attrName);
        }

        /**
         * @return  The localized description
         */
        public String getDescription()
        {
            return m_description;
        }

        /**
         * @param   displayName The display name, which includes any arguments.
         * @return  Whether or not the input attribute display name is valid.
         */
        public boolean isValid(String displayName)
        {
            // This is an exact, case-sensitive match against the localized short name, and null
            // gives false.
            return getDisplayName().equals(displayName);
        }

        /**
         * @param   value   The constant to test
         * @return  Whether or not the input constant is a valid constant.
         *          It is up to the caller to check and make sure the tested
         *          constant matches the associated attribute's type.
         */
        public boolean validateConstant(String value)
        {
            // Plain string attributes accept any constant.
            return true;
        }
    }

    protected abstract static class NumericAttr<T>
    extends SourceAttribute
    {
        /**
         * Constructor.
         */
        protected NumericAttr(AttrDefinition attrDef, SourceAttributeGroup group, Locale locale)
        {
            super(attrDef, group, locale);
        }

        protected abstract ValueConverter<T> getConverter();

        @Override
        public boolean validateConstant(String value)
        {
            ValueConverter<T> converter = getConverter();
            // A constant is valid when the type's converter yields a non-null value for it.
            return converter.convert(value) != null;
        }
    }

    protected static class NumberAttr
    extends NumericAttr<Long>
    {
        /**
         * Constructor.
         */
        protected NumberAttr(AttrDefinition attrDef, SourceAttributeGroup group, Locale locale)
        {
            super(attrDef, group, locale);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected ValueConverter<Long> getConverter()
        {
            // The raw cast is unchecked. validateConstant only compares the result with null, so
            // the Long element type is not relied on within this class.
            return (ValueConverter) NumberConverter.CONVERTER;
        }
    }

    protected static class DateTimeAttr
    extends NumericAttr<Long>
    {
        /**
         * Constructor.
         */
        protected DateTimeAttr(AttrDefinition attrDef, SourceAttributeGroup group,
                               Locale locale)
        {
            super(attrDef, group, locale);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected ValueConverter<Long> getConverter()
        {
            return (ValueConverter) DateTimeToNumber.DATE_TIME_CONVERTER;
        }
    }


    protected static class TimeOfDayAttr
    extends NumericAttr<Long>
    {
        /**
         * Constructor.
         */
        protected TimeOfDayAttr(AttrDefinition attrDef, SourceAttributeGroup group, Locale locale)
        {
            super(attrDef, group, locale);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected ValueConverter<Long> getConverter()
        {
            return (ValueConverter) TimeOfDayToNumber.TIME_OF_DAY_TO_NUMBER;
        }
    }

    protected static class IPAddressAttr
    extends NumericAttr<BigInteger>
    {
        /**
         * Constructor.
         */
        protected IPAddressAttr(AttrDefinition attrDef, SourceAttributeGroup group, Locale locale)
        {
            super(attrDef, group, locale);
        }

        @Override
        protected ValueConverter<BigInteger> getConverter()
        {
            // A new converter is built on each call. Parsing tries IPv4 first and falls back to
            // IPv6, so a constant is invalid only when neither accepts it. Formatting follows the
            // same order.
            return new ValueConverter<BigInteger>()
                {
                    public BigInteger convert(String value)
                    {
                        BigInteger bigint = IPv4ToBigInteger.INSTANCE.convert(value);
                        if (bigint == null)
                        {
                            bigint = IPv6ToBigInteger.INSTANCE.convert(value);
                        }
                        return bigint;
                    }
                    public String convertToString(BigInteger value)
                    {
                        String result = IPv4ToBigInteger.INSTANCE.convertToString(value);
                        if (result == null)
                        {
                            result = IPv6ToBigInteger.INSTANCE.convertToString(value);
                        }
                        return result;
                    }
                };
        }
    }

    protected static class ParameterizedAttr
    extends SourceAttribute
    {
        /**
         * Delimiter around variable name
         */
        private final String m_delimiterStart;
        private final String m_delimiterEnd;

        /**
         * Localized display name
         */
        private final String m_displayName;

        /**
         * Constructor.
         */
        protected ParameterizedAttr(AttrDefinition attrDef,
                                    SourceAttributeGroup group,
                                    Locale locale)
        {
            super(attrDef, group, locale);
            // Both delimiters come from locale resources. They are used to recognize
            // delimiter-prefixed display names here and to reject unreplaced arguments in isValid.
            m_delimiterStart = RESOURCES.getString(KEY_NAME_DELIMITER_START, locale);
            m_delimiterEnd = RESOURCES.getString(KEY_NAME_DELIMITER_END, locale);
            String displayName = super.getDisplayName();
            String result;
            // A display name that opens with the start delimiter gets the attribute leaf prefixed.
            // For "Request.Header", "<start>name<end>" becomes "Header.<start>name<end>".
            // getDisplayNameRoot then takes the part before the first separator, and
            // getDisplayName(String) replaces the last part.
            if (displayName.startsWith(m_delimiterStart))
            {
                String[] parts = attrDef.getName().split(SPLITTER);
                // parts[1] is present because AttrDefinition always builds names as "Group.Attr",
                // e.g. "Request.Header" splits to ["Request", "Header"].
                if ((parts.length > 0) && StringUtil.isDefined(parts[1]))
                {
                    result = parts[1] + SEPARATOR + displayName;
                }
                else
                {
                    result = displayName;
                }
            }
            else
            {
                result = displayName;
            }
            m_displayName = result;
        }

        /**
         * @return  The localized short attribute name
         */
        public String getDisplayName()
        {
            return m_displayName;
        }

        /**
         * @param   attrName    The fully qualified attribute name.
         * @return  The display name corresponding to the input fully qualified
         *          attribute name.
         */
        public String getDisplayNameFromAttrName(String attrName)
        {
            String[] parts = attrName.split(SPLITTER);
            // "Request.Header.Host" yields the display name for argument "Host". With no third
            // segment the unparameterized display name is returned, and segments past the third
            // are ignored.
            if (parts.length < 3) return getDisplayName();
            return getDisplayName(parts[2]);
        }

        /**
         * @return  The root of the display name.
         */
        public String getDisplayNameRoot()
        {
            // For "Header.<start>name<end>" this is "Header". The group indexes the attribute by
            // this root, and getAttrByDisplayName and isValid compare against it.
            return getDisplayName().split(SPLITTER)[0];
        }

        /**
         * @param   argument    The display argument to narrow down the definition of the
         *                      attribute name. This is expected to be the prefixed argument
         *                      or index of this attribute name.
         * @return  The non-localized, fully qualified attribute name.
         */
        @Override
        public String getName(String argument)
        {
            // "Request.Header" with "Host" gives "Request.Header.Host"; the argument is appended
            // as given.
            return super.getName() + SEPARATOR + argument;
        }

        /**
         * @param   displayName The localized display name of the attribute of interest.
         * @return  The non-localized fully qualified name of the attribute of
         *          interest, including any arguments.
         */
        @Override
        public String getNameFromDisplayName(String displayName)
        {
            // Only the second segment becomes the argument: "Header.Host" gives
            // "Request.Header.Host", and "Header.a.b" gives "Request.Header.a". Without a
            // separator the bare attribute name is returned.
            String[] parts = displayName.split(SPLITTER);
            if (parts.length > 1)
            {
                return getName(parts[1]);
            }
            return super.getNameFromDisplayName(displayName);
        }

        /**
         * @return  true
         */
        @Override
        public boolean hasNameParameter()
        {
            return true;
        }

        /**
         * @param   displayParam    An optional display argument to narrow down the definition of the
         *                      attribute name.
         * @return  The localized, fully qualified attribute name.
         */
        public String getDisplayName(String displayParam)
        {
            // Earlier display segments are kept and the last one is replaced by the argument, so
            // "Header.<start>name<end>" with "Host" gives "Header.Host".
            String[]parts = getDisplayName().split(SPLITTER);
            StringBuilder result = new StringBuilder();
            for (int i=0; i<(parts.length - 1); i++)
            {
                // If not on the first part, append a delimiter.
                if (i > 0)
                {
                    result.append(SEPARATOR);
                }
                result.append(parts[i]);
            }
            result.append(SEPARATOR).append(displayParam);
            return result.toString();
        }

        /**
         * @return  Whether or not the attribute display name is valid.
         */
        @Override
        public boolean isValid(String displayName)
        {
            if (StringUtil.isDefined(displayName))
            {
                String[] parts = displayName.split(SPLITTER);
                // The name is valid only when its first segment equals the display root and its
                // second holds neither delimiter, that is, when a real argument was supplied.
                // "Header.Host" passes, while "Header" and "Header.<start>name<end>" fail.
                // Segments after the second are not checked.
                if ((parts.length > 1) && getDisplayNameRoot().equals(parts[0]))
                {
                    int index = parts[1].indexOf(m_delimiterStart);
                    return ((index < 0) && (parts[1].indexOf(m_delimiterEnd) < 0));
                }
            }
            return false;
        }
    }

    /** Private class to define available attributes. */
    private static class AttrDefinition
    {
        private final String  m_name;
        private final AttrType m_type;

        /**
         * Constructor.
         * @param   groupName   Group name to which this object belongs
         * @param   attrName    Unique attribute name within the scope of the input group name
         * @param   type        Attribute value type
         */
        AttrDefinition(String groupName, String attrName, AttrType type)
        {
            // The attribute part must not contain the separator. Lookups keep only the first two
            // segments, and ParameterizedAttr reads the attribute leaf from parts[1].
            m_name = groupName + SEPARATOR + attrName;
            m_type = type;
        }

        public String getName()
        {
            return m_name;
        }

        public AttrType getType()
        {
            return m_type;
        }

        public SourceAttribute getAttr(SourceAttributeGroup group, Locale locale)
        {
            // STRING and any type not listed fall through to the plain SourceAttribute.
            switch (getType())
            {
                case NUMBER:
                    return new NumberAttr(this, group, locale);
                case TIME_OF_DAY:
                    return new TimeOfDayAttr(this, group, locale);
                case DATE_TIME:
                    return new DateTimeAttr(this, group, locale);
                case IP_ADDRESS:
                    return new IPAddressAttr(this, group, locale);
                default:
                    return new SourceAttribute(this, group, locale);
            }
        }
    }

    private static class ParameterizedAttrDefinition
    extends AttrDefinition
    {
        /**
         * Constructor.
         * @param   groupName   Group name to which this object belongs
         * @param   attrName    Unique attribute name within the scope of the input group name
         */
        ParameterizedAttrDefinition(String groupName, String attrName)
        {
            // The stored type is not used to build this attribute, because getAttr is overridden
            // to always create a ParameterizedAttr.
            super(groupName, attrName, AttrType.STRING);
        }

        @Override
        public SourceAttribute getAttr(SourceAttributeGroup group, Locale locale)
        {
            return new ParameterizedAttr(this, group, locale);
        }
    }

    /**
     * Main method allows test harness for RequestSourceObjectAttrs.
     */
    public static void main(String[] args)
    {
        try
        {
            RequestSourceObjectAttrs attrs = RequestSourceObjectAttrs.getInstance(Locale.US);
            for (SourceAttributeGroup group : attrs.getGroups())
            {
                System.out.println("Group: " + group.getDisplayName());
                System.out.println("       " + group.getDescription());
                for (SourceAttribute attr : group.getAttributes())
                {
                    System.out.println("  Attr: " + attr.getDisplayName());
                    System.out.println("        " + attr.getDescription());
                    // For attributes without a name parameter the argument is ignored, so this
                    // prints the plain name.
                    System.out.println("        " + attr.getName("test"));
                    if (attr.hasNameParameter())
                    {
                        System.out.println("        " + attr.getDisplayName("test"));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
