/*
 * Checks the US English attribute catalogue in three ways: which groups it holds, how an attribute
 * is found from an internal name, a dotted path or a display name, and which constant strings each
 * attribute type accepts. One catalogue instance is created per test object. Every lookup goes
 * through that instance or through groups obtained from it.
 */
package internal.osp.oidp.configuration.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.osp.oidp.configuration.expression.RequestSourceObjectAttrs.SourceAttribute;
import internal.osp.oidp.configuration.expression.RequestSourceObjectAttrs.SourceAttributeGroup;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RequestSourceObjectAttrsJobTest {

    /**
     * The expected display names below, such as "Session Data" and "Time of Day", are the
     * Locale.US texts, so they hold only for this locale.
     */
    private final RequestSourceObjectAttrs attrs = RequestSourceObjectAttrs.getInstance(Locale.US);

    @Test
    void catalogueListsEveryGroupAndAttributeWithLocalizedText() {
        // The group names are collected into a set, so the order in which the catalogue returns
        // its groups does not affect the check.
        Set<String> groups = attrs.getGroups().stream().map(SourceAttributeGroup::getName).collect(Collectors.toSet());
        assertEquals(Set.of("Server", "Request", "Session", "SessionData"), groups);
        for (SourceAttributeGroup group : attrs.getGroups()) {
            assertNotNull(group.getDescription(), group.getName());
            assertFalse(group.getAttributes().isEmpty(), group.getName());
            for (SourceAttribute attr : group.getAttributes()) {
                assertNotNull(attr.getDescription(), attr.getName());
                // A display name that differs from the internal name shows that localized text was
                // applied to the attribute.
                assertNotEquals(attr.getName(), attr.getDisplayName());
            }
        }
        assertEquals("Session Data", attrs.getGroup("SessionData").getDisplayName());
        assertEquals("Time of Day", attrs.getAttrFromName("Server.TimeOfDay").getDisplayName());
        // a parameterized attribute shows its delimited name
        SourceAttribute header = attrs.getAttrFromName("Request.Header");
        // Request.Header takes a name parameter. Its display form shows the placeholder "<Header
        // Name>", and passing "Host" fills that placeholder in the display form and appends it to
        // the full internal name.
        assertTrue(header.hasNameParameter());
        assertEquals("Header.<Header Name>", header.getDisplayName());
        assertEquals("Header.Host", header.getDisplayName("Host"));
        assertEquals("Request.Header.Host", header.getName("Host"));
    }

    @Test
    void attributesAreFoundByNameAndByDisplayName() {
        SourceAttributeGroup request = attrs.getGroupFromAttrName("Request.Header.Host");
        assertSame(request, attrs.getGroupByDisplayName("Request"));
        // The trailing parameter segment is dropped when resolving, so "Request.Header.Host"
        // yields the attribute whose name is just "Request.Header".
        SourceAttribute header = attrs.getAttrFromName("Request.Header.Host");
        assertEquals("Request.Header", header.getName());
        assertSame(header, request.getAttrByDisplayName("Header.Host"));
        assertSame(attrs.getAttrFromName("Request.RemoteAddress"), request.getAttrByDisplayName("Remote Address"));
        assertEquals("Request.Header.Host", header.getNameFromDisplayName("Header.Host"));
        // A parameterized path comes back unchanged, while "Request.UrlPath" is mapped to its
        // display form with the group prefix kept.
        assertEquals("Request.Header.Host", request.getAttrDisplayName("Request.Header.Host"));
        assertEquals("Request.URL Path", request.getAttrDisplayName("Request.UrlPath"));

        // A concrete parameter is accepted, the unfilled placeholder is not, and neither is a path
        // naming a different attribute.
        assertTrue(header.isValid("Header.Host"));
        assertFalse(header.isValid("Header.<Header Name>"));
        assertFalse(header.isValid("Parameter.Host"));

        // An unknown attribute, an unknown group, a name without its group prefix and a path made
        // only of dots all give null rather than an exception.
        assertNull(attrs.getAttrFromName("Request.NoSuchAttr"));
        assertNull(attrs.getAttrFromName("Nowhere.Port"));
        assertNull(request.getAttr("Header"));
        assertNull(attrs.getGroupFromAttrName(".."));
    }

    @Test
    void constantsAreCheckedByTheAttributeType() {
        SourceAttribute date = attrs.getAttrFromName("Server.Date");
        assertTrue(date.validateConstant("2024-05-01T08:30:00Z"));
        // Month 13 and day 45 are out of range, so the text fails even though its shape is
        // date-like.
        assertFalse(date.validateConstant("2024-13-45"));
        assertFalse(date.validateConstant("yesterday"));

        SourceAttribute timeOfDay = attrs.getAttrFromName("Server.TimeOfDay");
        assertTrue(timeOfDay.validateConstant("18:00"));
        // 25 exceeds the hour range and 61 exceeds the minute range.
        assertFalse(timeOfDay.validateConstant("25:61"));

        SourceAttribute address = attrs.getAttrFromName("Request.RemoteAddress");
        assertTrue(address.validateConstant("10.0.0.1"));
        assertTrue(address.validateConstant("2001:db8::1"));
        // An octet of 300 exceeds 255, and an address with two "::" compressions cannot be
        // expanded in only one way.
        assertFalse(address.validateConstant("10.0.0.300"));
        assertFalse(address.validateConstant("2001:db8::1::2"));

        SourceAttribute port = attrs.getAttrFromName("Request.Port");
        assertTrue(port.validateConstant("443"));
        assertFalse(port.validateConstant("https"));

        // A plain text attribute accepts any string.
        assertTrue(attrs.getAttrFromName("Request.Host").validateConstant("any text at all"));
    }
}
