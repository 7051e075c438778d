package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * Revocation methods to check for whether a certificate has been revoked.
 *
 *
 */
public enum X509RevocationCheckMethod implements XMLEnum<X509RevocationCheckMethod>
{
	/**
	 * Each string is the XML value for its constant. fromXml matches these strings ignoring case.
	 */
	NONE( "none" ),
	OCSP( "OCSP" ),
	CRL( "CRL" ),
	OCSP_CRL( "OCSP-CRL" ),
	CRL_OCSP( "CRL-OCSP" );

	private final String m_xml;
	
	/**
	 * Constructor.
	 * @param xml the xml value for this enum
	 */
	private X509RevocationCheckMethod( String xml )
	{
		m_xml = xml;
	}

	/**
	 * Returns an enumeration for the specified text (case-insensitive),
	 * or this enum if no match is found.
	 * @param value the value
	 * @return the enum
	 */
	public X509RevocationCheckMethod fromXml( String value )
	{
		// Starts from the receiver, so the constant this is called on is the fallback. An unknown
		// or null value returns it unchanged.
		X509RevocationCheckMethod e = this;
		
		for( X509RevocationCheckMethod v : X509RevocationCheckMethod.values() )
		{
			if( v.toXml().equalsIgnoreCase( value ) )
			{
				e = v;
				
				break;
			}
		}
		
		return e;
	}

	/**
	 * Returns the xml text for the enum.
	 * @return the xml text
	 */
	public String toXml()
	{
		return m_xml;
	}
	
	/**
	 * Returns an array of the possible enums.
	 */
	public X509RevocationCheckMethod[] enumValues()
	{
		return values();
	}
}
