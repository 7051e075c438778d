/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Set;

/**
 * W3C XML canonicalization algorithm identifiers.
 */
public final class XmlCanonicalization {

    private static final Set<String> KNOWN = Set.of(
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
        "http://www.w3.org/2006/12/xml-c14n11",
        "http://www.w3.org/2006/12/xml-c14n11#WithComments",
        "http://www.w3.org/2001/10/xml-exc-c14n#",
        "http://www.w3.org/2001/10/xml-exc-c14n#WithComments");

    private XmlCanonicalization() {
    }

    /**
     * @return true when the text is the URI of a canonicalization algorithm
     */
    public static boolean isKnownAlgorithm(String algorithm) {
        return algorithm != null && KNOWN.contains(algorithm.trim());
    }
}
