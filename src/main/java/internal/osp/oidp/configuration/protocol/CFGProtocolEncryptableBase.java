package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlEnc;
import internal.atlaslite.jcce.xml.w3c.XmlEncryptedKeyPlacement;
import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.protocol.xmlenc.CFGKeyManagementAlgorithm;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class to factor out the functionality of encryptable protocol metadata.
 * 
 */
public abstract class CFGProtocolEncryptableBase extends CFGProtocolSignableBase implements CFGEncryptingProtocol
{
	/**
	 * Algorithm used to encrypt the body.
	 * e.g. http://www.w3.org/2001/04/xmlenc#aes256-cbc
	 * <ul>
	 * <li>Not all possible XML Encryption algorithms supported.</li>
	 * </ul>
	 * Default behavior:  Unspecified
	 */
	public static final String ATTR_CONTENT_ENCRYPTION_ALGORITHM = "contentEncryptionAlgorithm";
	
	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_CONTENT_ENCRYPTION_ALGORITHM = new AttrDefString(ATTR_CONTENT_ENCRYPTION_ALGORITHM);
	
	/**
	 * Specifies how the encryption key info should be populated.
	 * <p>
	 * Default value is 'default'.
	 * </p>
	 */
	public static final String ATTR_ENCRYPTION_KEY_INFO_METHOD = "encryptionKeyInfoMethod";

	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_ENCRYPTION_KEY_INFO_METHOD = new AttrDefEnum(
			ATTR_ENCRYPTION_KEY_INFO_METHOD, XmlKeyIdentification.DEFAULT).defaultValue(XmlKeyIdentification.DEFAULT);

	/**
	 * Specifies whether the EncryptedKey blob, if applicable, should be included
	 * as the first child of KeyInfo, or immediately following KeyInfo.
	 * <p>
	 * Default value is 'descendant'.
	 * </p>
	 */
	public static final String ATTR_ENCRYPTED_KEY_PLACEMENT = "encryptedKeyPlacement";
	
	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_ENCRYPTED_KEY_PLACEMENT = new AttrDefEnum(ATTR_ENCRYPTED_KEY_PLACEMENT, XmlEncryptedKeyPlacement.DESCENDANT)
				.defaultValue(XmlEncryptedKeyPlacement.DESCENDANT);

	
	/**
	 * Defines the enumerated values for the 'omit metadata encryption methods' setting.
	 * 
	 */
	public static enum OmitEncryptionMethods implements XMLEnum<OmitEncryptionMethods>
	{
		/** Read/write "false" */
		FALSE("false"),
		/** Read/write "true" */
		TRUE("true"),
		/** Read/write "xmlenc11" */		
		XMLENC11("xmlenc11"),
		;
		
		/**
		 * This string is both what is written to and what is matched when reading the
		 * omitMetadataEncryptionMethods attribute, so changing it changes which configurations
		 * parse.
		 */
		private final String m_xml;
		
		private OmitEncryptionMethods(String i_xml)
		{
			m_xml = i_xml;
		}

		@Override
		public OmitEncryptionMethods fromXml(String i_xml)
		{
			// Called on any constant; passing this lets the shared helper search this enum's
			// values for the XML string.
			return XMLEnumImpl.fromXml(i_xml, this);
		}

		@Override
		public String toXml()
		{
			return m_xml;
		}
		
		@Override
		public OmitEncryptionMethods[] enumValues()
		{
			// Gives the generic XMLEnum helpers the full set of constants to match against.
			return values();
		}
	}
	
	/**
	 * Default setting for 'omit encryption methods' flag
	 */
	public static final OmitEncryptionMethods DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS = OmitEncryptionMethods.XMLENC11;

	/**
	 * Specifies whether metadata encryption should omit encryption methods.
	 * Default: XMLENC11 --- omit encryption methods from SAML metadata for XML Encryption 1.1
	 * false means to explicitly specify the encryption methods for the encrypted assertions.
	 */
	private static final String ATTR_OMIT_METADATA_ENCRYPTION_METHODS = "omitMetadataEncryptionMethods";

	
	/**
	 * The key management algorithms, keyed by key type (case-insensitive).
	 */
	private final Map<String, CFGKeyManagementAlgorithm> m_keyManagementAlgorithms = new TreeMap<String, CFGKeyManagementAlgorithm>(StringUtil.CASE_IGNORE_COMPARATOR);

	/** Algorithm used for Content encryption */
	private String m_contentEncryptionAlgorithm;
	
	/** Specify whether metadata encryption methods should be provided */
	private OmitEncryptionMethods m_omitMetadataEncryptionMethods;
	
	/** Specify whether key identification info should be provided */
	private XmlKeyIdentification m_encryptionKeyIdentification;

	/**
	 * Constructor
	 * 
	 * @param i_name Protocol name
	 * @param i_description Human-friendly description
	 */
	protected CFGProtocolEncryptableBase(String i_name, String i_description)
	{
		// Null bindings are passed through to the full constructor.
		this(i_name, i_description, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param i_name Protocol name
	 * @param i_description Human-friendly description
	 * @param i_bindings Protocol bindings
	 */
	protected CFGProtocolEncryptableBase(String i_name, 
											   String i_description, 
											   Collection<? extends ReferenceType> i_bindings)
	{
		super(i_name, i_description, i_bindings);
		
		//	Set defaults
		setContentEncryptionAlgorithm(null);
		// The setters replace null with defaults, so a new instance starts with XMLENC11 for the
		// omit setting and DEFAULT for key identification.
		setOmitMetadataEncryptionMethods(null);
		setEncryptionKeyIdentification(null);
	}

	/**
	 * "Copy" constructor. Creates a "deep copy" of the passed-in object.
	 * 
	 *@param i_source Source object
	 */
	protected CFGProtocolEncryptableBase(CFGProtocolEncryptableBase i_source)
	{
		super(i_source);
		
		// Values go through the setters again, so the copy keeps the same null-to-default rules as
		// the source.
		setContentEncryptionAlgorithm(i_source.getContentEncryptionAlgorithm());
		setOmitMetadataEncryptionMethods(i_source.getOmitMetadataEncryptionMethods());
		setEncryptionKeyIdentification(i_source.getEncryptionKeyIdentification());

		// Each algorithm is rebuilt through its copy constructor, so the copy and the source do
		// not share algorithm objects.
		for (Map.Entry<String, CFGKeyManagementAlgorithm> entry : i_source.m_keyManagementAlgorithms.entrySet())
		{
			m_keyManagementAlgorithms.put(entry.getKey(), new CFGKeyManagementAlgorithm(entry.getValue()));
		}
	}

	/**
	 * Constructor
	 * 
	 * @param i_source Protocol XML element
	 */
	protected CFGProtocolEncryptableBase(Element i_source)
	{
		this(i_source, null);
	}

	/**
	 * Constructor
	 * 
	 * @param i_source Protocol XML element
	 * @param i_bindings Protocol bindings
	 */
	protected CFGProtocolEncryptableBase(Element i_source, Collection<? extends ReferenceType> i_bindings)
	{
		super(i_source, i_bindings);

		// Fill in the key management algorithms and check for duplicate key types.
		Collection<CFGKeyManagementAlgorithm> usedAlgos = newCollection(i_source, CFGKeyManagementAlgorithm.getFactory());
		
		// A null result leaves the map empty.
		if (usedAlgos != null)
		{
			// With this comparator "A" and "a" count as the same key type, exactly as in
			// m_keyManagementAlgorithms.
			Collection<String> usedKeyTypes = new TreeSet<String>(StringUtil.CASE_IGNORE_COMPARATOR);

			for (CFGKeyManagementAlgorithm keyAlgo : usedAlgos)
			{
				// Entries without a key type are not checked here; setKeyManagementAlgorithms
				// gives each one its own placeholder key.
				if (StringUtil.isDefined(keyAlgo.getKeyType()))
				{
					if (usedKeyTypes.contains(keyAlgo.getKeyType()))
					{
						// A duplicate is only reported. Every entry is still passed on, and the
						// later entry for a key type replaces the earlier one in the map.
						getConstructionMessages().addConstructionError("Multiple key management algorithms for specified for key type '" + keyAlgo.getKeyType() + "'.");
					}
					
					// Add key type to the collection of known types.
					usedKeyTypes.add(keyAlgo.getKeyType());
				}
			}
			
			// This runs after the duplicate scan, so errors are recorded against the full parsed
			// list before later entries replace earlier ones.
			setKeyManagementAlgorithms(usedAlgos);
		}

		// A missing attribute falls back to the default passed here, and the setters apply the
		// same default for null.
		setContentEncryptionAlgorithm(XMLUtil.getAttributeNS(i_source, Namespace.NULL, ATTR_CONTENT_ENCRYPTION_ALGORITHM));
		setOmitMetadataEncryptionMethods(XMLUtil.getEnumAttributeNS(i_source, Namespace.NULL, ATTR_OMIT_METADATA_ENCRYPTION_METHODS, DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS));
		setEncryptionKeyIdentification(XMLUtil.getEnumAttributeNS(i_source, Namespace.NULL, ATTR_ENCRYPTION_KEY_INFO_METHOD, XmlKeyIdentification.DEFAULT));
	}

	// Interface implementation
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getKeyManagementAlgorithm(java.lang.String)
	 */
	@Override
	public String getKeyManagementAlgorithm(String i_keyType)
	{
		// Lookup ignores case through the map's comparator. A disabled entry reads the same as a
		// missing one, so callers get null.
		CFGKeyManagementAlgorithm keyAlgo = m_keyManagementAlgorithms.get(i_keyType);
		return (keyAlgo == null || !keyAlgo.isEnabled()) ? null : keyAlgo.getAlgorithm();
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getDigestMethod(java.lang.String)
	 */
	@Override
	public String getDigestMethod(String i_keyType)
	{
		CFGKeyManagementAlgorithm keyAlgo = m_keyManagementAlgorithms.get(i_keyType);
		// Same rule as getKeyManagementAlgorithm: null when the key type is absent or disabled.
		return (keyAlgo == null || !keyAlgo.isEnabled()) ? null : keyAlgo.getDigestMethod().getAlgorithm();
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getMGF(java.lang.String)
	 */
	@Override
	public String getMGF(String i_keyType)
	{
		CFGKeyManagementAlgorithm keyAlgo = m_keyManagementAlgorithms.get(i_keyType);
		return (keyAlgo == null || !keyAlgo.isEnabled()) ? null : keyAlgo.getMGF().getAlgorithm();
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getOAEPparams(java.lang.String)
	 */
	@Override
	public byte[] getOAEPparams(String i_keyType)
	{
		CFGKeyManagementAlgorithm keyAlgo = m_keyManagementAlgorithms.get(i_keyType);
		return (keyAlgo == null || !keyAlgo.isEnabled()) ? null : keyAlgo.getOAEPparams().getParams();
	}

	/**
	 * @return a collection of all the key decryption pairs, enabled and disabled.
	 */
	@SuppressWarnings("unchecked") // unmodifiableCollection assures we can safely cast to base collection.
	public Collection<? extends CFGKeyManagementAlgorithm> getKeyManagementAlgorithms()
	{
		// The result holds every entry, enabled or not, in the map's case-insensitive key-type
		// order.
		return (Collection<? extends CFGKeyManagementAlgorithm>)CollectionUtil.unmodifiableCollection(m_keyManagementAlgorithms.values());
	}

	/**
	 * @return a collection of the enabled key decryption pairs
	 */
	public Collection<? extends CFGKeyManagementAlgorithm> getEnabledKeyManagementAlgorithms()
	{
		// Only enabled entries, the same ones the per-key-type getters above will answer for.
		return ConfigUtil.getEnabledInstances(getKeyManagementAlgorithms());
	}

	/**
	 * Sets the key management algorithms for this instance. For all of the elements
	 * with unspecified key type, a placeholder key type of "{bad-<number>}" is assigned
	 * so the collection does not discard them.
	 * 
	 * @param i_algos
	 */
	public void setKeyManagementAlgorithms(Collection<? extends CFGKeyManagementAlgorithm> i_algos)
	{
		// Clearing first makes this a replace, not a merge. A null or empty argument leaves no
		// algorithms.
		m_keyManagementAlgorithms.clear();
		
		if (! CollectionUtil.isEmpty(i_algos))
		{
			// The counter restarts on each call. Two untyped entries become "{bad-1}" and
			// "{bad-2}", so they neither collide with each other nor get dropped.
			int noKeyTypeCount = 1;

			for (CFGKeyManagementAlgorithm keyAlgo : i_algos)
			{
				// Ensure key type is valid
				String keyType = keyAlgo.getKeyType();

				// Ensure the map key will be accepted by the collection.
				if (! StringUtil.isDefined(keyType))
				{
					keyType = "{bad-" + noKeyTypeCount++ + '}';
				}
				
				// A repeated key type, compared without case, replaces the entry stored before it.
				m_keyManagementAlgorithms.put(keyType, keyAlgo);
			}
		}
	}

	/**
	 * Adds/replaces the given key management algorithm in the collection for its key type.
	 * 
	 * @param i_algo The key management algorithm. No-op if null or if no key type specified.
	 */
	public void addKeyManagementAlgorithm(CFGKeyManagementAlgorithm i_algo)
	{
		// Unlike setKeyManagementAlgorithms, no placeholder key is assigned, so an algorithm
		// without a key type is not stored.
		if (i_algo != null && StringUtil.isDefined(i_algo.getKeyType()))
		{
			m_keyManagementAlgorithms.put(i_algo.getKeyType(), i_algo);
		}
	}

	/**
	 * Removes the CFGKeyManagementAlgorithm for the given key type.
	 * 
	 * @param i_keyType	  the key type whose algorithm is removed
	 * @return the removed algorithm, or null if there was none
	 */
	public CFGKeyManagementAlgorithm removeKeyManagementAlgorithm(String i_keyType)
	{
		// Matches the key type without case, like the other lookups.
		return m_keyManagementAlgorithms.remove(i_keyType);
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getContentEncryptionAlgorithm()
	 */
	@Override
	public String getContentEncryptionAlgorithm()
	{
		return m_contentEncryptionAlgorithm;
	}

	/**
	 * Sets Content Encryption algorithm to use when encrypting the body.
	 * This can be specified by URI or short symbolic names from the w3c::XmlEnc class.
	 * 
	 * @param i_algorithm Content encryption algorithm, or null for none.
	 */
	public void setContentEncryptionAlgorithm(String i_algorithm)
	{
		// A short alias resolves to its algorithm URI. When the lookup gives nothing, the input is
		// kept as is, so unlisted URIs are stored unchanged.
		String xmlEncodedAlgorithm = XmlEnc.getAlgorithmFromAlias(i_algorithm);
		
		if (! StringUtil.isDefined(xmlEncodedAlgorithm))
		{
			xmlEncodedAlgorithm = i_algorithm;
		}
		
		m_contentEncryptionAlgorithm = StringUtil.notEmpty(xmlEncodedAlgorithm);
	}

	/**
	 * @return the setting for omitting encryption methods in metadata
	 */
	public OmitEncryptionMethods getOmitMetadataEncryptionMethods()
	{
		return m_omitMetadataEncryptionMethods;
	}

	/**
	 * @see #getOmitMetadataEncryptionMethods()
	 * @param i_omitEncryptionMethods the setting, or null for the default
	 */
	public void setOmitMetadataEncryptionMethods(OmitEncryptionMethods i_omitEncryptionMethods)
	{
		// Null means the default, so the getter never returns null.
		m_omitMetadataEncryptionMethods = i_omitEncryptionMethods != null ? i_omitEncryptionMethods : DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS;
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGEncryptingProtocol#getEncryptionKeyIdentification()
	 */
	@Override
	public XmlKeyIdentification getEncryptionKeyIdentification()
	{
		return m_encryptionKeyIdentification;
	}

	/**
	 * @see #getEncryptionKeyIdentification()
	 * @param i_encryptionKeyIdentification
	 */
	public void setEncryptionKeyIdentification(XmlKeyIdentification i_encryptionKeyIdentification)
	{
		// Null means DEFAULT, so the getter never returns null.
		m_encryptionKeyIdentification = i_encryptionKeyIdentification != null ? i_encryptionKeyIdentification : XmlKeyIdentification.DEFAULT;
	}


	// Validation routines
	
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			ATTR_DEF_CONTENT_ENCRYPTION_ALGORITHM,
			new AttrDefEnum(ATTR_OMIT_METADATA_ENCRYPTION_METHODS, DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS).defaultValue(DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS),
			ATTR_DEF_ENCRYPTION_KEY_INFO_METHOD,
			CFGKeyManagementAlgorithm.ZERO_OR_MORE
		);

	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.validation.items.Validates#getValidationItems(java.util.Collection)
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> i_into)
	{
		Collection<ValidationItem> validationCollection = super.getValidationItems(i_into);
		
		if (null != validationCollection)
		{
			// The parent may return null, and then nothing is added. Otherwise these items go
			// after the parent's own.
			validationCollection.addAll(VALIDATION_DEFINITIONS);
		}
		
		return validationCollection;
	}
	
	/**
	 * Tests if the content encryption algorithm is valid and not deprecated.
	 * Validation errors are logged to the given message collection.
	 * 
	 * @param i_messages the collection to which to log errors.
	 */
	public static void validateContentEncryptionAlgorithm(ValidationMessages i_messages, String i_contentEncryptionAlgo)
	{
		// An undefined algorithm produces no warning. The two checks are independent, so one value
		// can get both warnings.
		if (StringUtil.isDefined(i_contentEncryptionAlgo))
		{
			if (! XmlEnc.isContentEncryptionAlgorithm(i_contentEncryptionAlgo))
			{
				i_messages.addWarning("Unknown XML content encryption algorithm: " + i_contentEncryptionAlgo);
			}
			
			if (XmlEnc.isDeprecatedAlgorithm(i_contentEncryptionAlgo))
			{
				i_messages.addWarning("Deprecated XML content encryption algorithm: " + i_contentEncryptionAlgo);
			}
		}
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGProtocolSignableBase#validate(internal.atlaslite.jcce.validation.ValidationMessages)
	 */
	@Override
	public void validate(ValidationMessages i_messages)
	{
		// Bail if we're disabled
		if (isEnabled())
		{
			// try-with-resources closes the pushed context when the block exits, including when a
			// nested validation throws.
			try (ValidationMessages messages = i_messages.pushContext(this))
			{
				super.validate(messages);

				validateContentEncryptionAlgorithm(messages, getContentEncryptionAlgorithm());
				// All entries are passed, disabled ones included.
				validate(messages, getKeyManagementAlgorithms());
			}
		}
	}
	
	@Override
	protected void firstContent(Element i_parent)
	{
		// Parent content is written first, so the key management elements follow it.
		super.firstContent(i_parent);

		// Create the information for decryption - see CFGEncryptingProtocol
		for (CFGKeyManagementAlgorithm keyAlgo : getKeyManagementAlgorithms())
		{
			// Do not generate elements that have empty contents (no default version, empty collections)
			appendIfNotEmpty(i_parent, keyAlgo);
		}
	}

	@Override
	public Element createElement(Document i_doc)
	{
		// The attribute is written as the alias when one exists. Parsing maps it back to the URI
		// through setContentEncryptionAlgorithm.
		Element thisElem =	super.createElement(i_doc);
		
		// Prefer the alias of the content encryption algorithm, falling back to the algorithm itself
		String encAlgo = XmlEnc.getAliasFromAlgorithm(getContentEncryptionAlgorithm());
		// No alias is known, so the stored algorithm itself is written.
		if (! StringUtil.isDefined(encAlgo))
		{
			encAlgo = getContentEncryptionAlgorithm();
		}
		
		// The default passed here matches the one used when parsing, so the value round-trips.
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_OMIT_METADATA_ENCRYPTION_METHODS, getOmitMetadataEncryptionMethods(), DEFAULT_OMIT_METADATA_ENCRYPTION_METHODS);
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_CONTENT_ENCRYPTION_ALGORITHM, encAlgo);
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_ENCRYPTION_KEY_INFO_METHOD, getEncryptionKeyIdentification(), XmlKeyIdentification.DEFAULT);
		
		return thisElem;
	}

	@Override
	public StringBuilder buildString(StringBuilder i_builder, int i_indent)
	{
		StringBuilder sbuf = super.buildString(i_builder, i_indent);
		
		// These lines are appended after the parent's output, one indent level deeper.
		StringUtil.toString(sbuf, "Omit metadata encryption methods", getOmitMetadataEncryptionMethods(), i_indent + 1);
		StringUtil.toString(sbuf, "Content encryption algorithm", getContentEncryptionAlgorithm(), i_indent + 1);
		StringUtil.toString(sbuf, "Encryption key identification method", getEncryptionKeyIdentification(), XmlKeyIdentification.DEFAULT, i_indent + 1);

		// Decryption information - see CFGEncryptingProtocol
		StringUtil.toString(sbuf, getKeyManagementAlgorithms(), i_indent + 1);
		
		return sbuf;
	}
}
