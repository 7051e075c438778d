/*
 * Constant names from which qualified attribute names are built: a group name, SEPARATOR, then an
 * attribute name, as in "Server.Date". RequestSourceObjectAttrs implements this interface and
 * defines attributes under the Server, Request, Session and SessionData groups. Lookups split
 * names on SEPARATOR and take the first part as the group, so a name containing a dot would be
 * split wrongly.
 */
package internal.osp.oidp.configuration.expression;

/**
 * This interface defines source request object attribute names.
 */
public interface RequestSourceObjectAttrNames
{
    /**
     * Separator character used in object field names
     */
    static final String SEPARATOR = ".";

    // Group names
    static final String NAME_REQUEST = "Request";
    /**
     * Session and SessionData are separate group keys; SessionData holds only ContractId and
     * CardId, joined as "SessionData.CardId".
     */
    static final String NAME_SESSION = "Session";
    static final String NAME_SESSION_DATA = "SessionData";
    static final String NAME_PRINCIPAL = "Principal";
    static final String NAME_JAVA = "Java";
    static final String NAME_SERVER = "Server";
    static final String NAME_X509 = "X509";

    // Request names
    static final String NAME_PARAMETER = "Parameter";
    static final String NAME_ATTRIBUTE = "Attribute";
    /**
     * Header, like Parameter, takes a parameter: getName("Accept") yields "Request.Header.Accept",
     * and group lookup strips the third part back to "Request.Header".
     */
    static final String NAME_HEADER = "Header";
    static final String NAME_URL = "Url";
    static final String NAME_PROTOCOL = "Protocol";
    static final String NAME_SCHEME = "Scheme";
    static final String NAME_HOST = "Host";
    static final String NAME_DOMAIN = "Domain";
    /**
     * Ip and RemoteAddress validate constants by trying IPv4 parsing first, then IPv6.
     */
    static final String NAME_IP = "Ip";
    static final String NAME_PORT = "Port";
    static final String NAME_PATH = "Path";
    static final String NAME_URL_PATH = "UrlPath";
    static final String NAME_REMOTE_HOST = "RemoteHost";
    static final String NAME_REMOTE_ADDRESS = "RemoteAddress";
    static final String NAME_REMOTE_PORT = "RemotePort";

    // Session names
    static final String NAME_GENERAL = "General";
    static final String NAME_TRANSIENT = "Transient";
    static final String NAME_TARGETS = "Targets";
    static final String NAME_APP_NAME = "AppName";
    static final String NAME_CREATE_TIME = "CreateTime";
    static final String NAME_LAST_USED_TIME = "LastUsedTime";
    static final String NAME_AUTH_TIME = "AuthTime";

    static final String NAME_CONTRACT_ID = "ContractId";
    static final String NAME_CARD_ID = "CardId";

    // Principal names
    static final String NAME_TYPE = "Type";
    /**
     * Type, Roles, Authenticated and Methods are also used as Session string attributes, as in
     * "Session.Type".
     */
    static final String NAME_ROLES = "Roles";
    static final String NAME_ID = "Id";
    static final String NAME_NAME = "Name";
    static final String NAME_AUTH_SRC_ID = "AuthenticationSourceId";
    static final String NAME_AUTHENTICATED = "Authenticated";
    static final String NAME_METHODS = "Methods";
    static final String NAME_PROPERTY = "Property";

    // Server names
    static final String NAME_ENVIRONMENT = "Environment";
    /**
     * Date is a date-time attribute and TimeOfDay a time-of-day one; the other Server names here
     * are plain numbers.
     */
    static final String NAME_DATE = "Date";
    static final String NAME_TIME_OF_DAY = "TimeOfDay";
    static final String NAME_DAY_OF_WEEK = "DayOfWeek";
    static final String NAME_DAY_OF_MONTH = "DayOfMonth";
    static final String NAME_DAY_OF_YEAR = "DayOfYear";
    static final String NAME_WEEK_OF_YEAR = "WeekOfYear";
    static final String NAME_MONTH = "Month";

    // Session attributes
    static final String NAME_MARKUP = "Markup";
    /**
     * The locale override names are Session string attributes, looked up by their whole joined
     * name.
     */
    static final String NAME_LOCALE_OVERRIDE = "LocaleOverride";
    static final String NAME_LOCALE_OVERRIDE_LANGUAGE = "LocaleOverrideLanguage";
    static final String NAME_LOCALE_OVERRIDE_COUNTRY = "LocaleOverrideCountry";

}
