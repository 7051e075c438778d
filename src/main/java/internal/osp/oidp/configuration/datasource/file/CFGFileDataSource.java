package internal.osp.oidp.configuration.datasource.file;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.RuleOneOrMoreAttribute;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.HasExternalFile;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdentityData;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * User data source for flat files (CSV, ...)
 */
public class CFGFileDataSource
	extends CFGDataSourceBase
	implements HasExternalFile
	{
	//==============================================================
	// Constants used to identify elements and attribute names
	//==============================================================
	private static final String TAG_NAME = "FileDataSource";						// XML tag name
	private static final String ATTR_PATH = "path";									// Path attribute name
	private static final String ATTR_FILENAME = "filename";							// Filename attribute name
	private static final String ATTR_FIELD_SEPARATOR = "fieldSeparator";				// Field separator character
	private static final String ATTR_USER_TYPE_NAME = "userTypeName";				// Name to be returned in authentication results
	private static final String ATTR_ENCODING = "encoding";							// File encoding

	//==============================================================
	// Define this class's static data
	//==============================================================

	private static final Charset DEFAULT_ENCODING = StringUtil.UTF_8;
	private static final String FIELD_SEPARATOR_DEFAULT = ",";
	private static final int USERNAME_FIELD_INDEX_DEFAULT = 0;
	private static final int PASSWORD_FIELD_INDEX_DEFAULT = 1;
	/**
	 * Returned by getJavaClass() as a plain string, so renaming or moving that class requires this
	 * value to change too.
	 */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.file.FileSource";

	//==============================================================
	// Construct factory instance for this element
	//==============================================================
	private static final XMLBaseFactory<CFGFileDataSource> FACTORY =
		new CFGFactoryBase<CFGFileDataSource>(TAG_NAME)
		{
		/**
		 * Construct a new XML element of this class using the given element as source.
		 * @param element the element to use as a source of values for the new
		 * element.
		 * @return the newly constructed element
		 */
		@Override
		public CFGFileDataSource newInstance(Element element)
			{
			return new CFGFileDataSource(element);
			}
		};

	/**
	 * Get the factory instance for this class.
	 * @return the factory instance.
	 */
	public static XMLBaseFactory<CFGFileDataSource> getFactory()
		{
		return FACTORY;
		}

	//==============================================================
	// Define instance-specific objects
	//==============================================================
	private String m_path;								// Full path name to the file
	private String m_filename;							// Filename
	private String m_fieldSeparator;					// Field separator character
	private Charset m_encoding;							// File encoding
	private String m_userTypeName;						// Name to be returned in authentication results
	private final Collection<CFGField> m_fields =
		new ArrayList<CFGField>();						// Field definitions

	//==============================================================
	// Validation definitions
	//==============================================================
	private static final AttrDefString ATTR_DEF_PATH = new AttrDefString(ATTR_PATH);
	/**
	 * Deprecated but still accepted. The rule below requires path, filename, or both.
	 */
	private static final AttrDefString ATTR_DEF_FILENAME = new AttrDefString(ATTR_FILENAME,
		Deprecation.DEPRECATED, "Use \"path\" attribute to set path/filename.");

	/**
	 * Collection of ElementDefinition and AttributeDefinition objects that describe
	 * the valid elements and attributes associated with this type of object.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection(
		ATTR_DEF_PATH,
		ATTR_DEF_FILENAME,
		new RuleOneOrMoreAttribute(new AttrDefItem[] {ATTR_DEF_PATH, ATTR_DEF_FILENAME}),
		new AttrDefString(ATTR_FIELD_SEPARATOR),
		new AttrDefString(ATTR_USER_TYPE_NAME),
		new AttrDefString(ATTR_ENCODING),
		// Possible child elements
		CFGField.ELEMENT_DEF_ONE_OR_MORE);

	//==============================================================
	// Construct object
	//==============================================================

	/**
	 * Construct a new object with the given name and description.
	 * @param name name of the object.
	 * @param description description of the object. Can be empty or null.
	 */
	public CFGFileDataSource(String name, String description)
		{
		// Starts with no path, filename or fields, a comma separator and UTF-8.
		this(name, description, null, null, null);
		}

	/**
	 * Construct a new object with the given values. The object will not be
	 * valid until one or more fields have been specified.
	 * @param name name of the object.
	 * @param description description of the object. Can be empty or null.
	 * @param filePath full path to the file containing user authentication data.
	 * Can be a relative path.
	 * @param filename name of the file containing user authentication data without a
	 * path component. If there is no path component, a full path name can be
	 * specified as the value for <CODE>path</CODE>.
	 * @param fieldSeparator single character that separates fields in the file. It
	 * does not need to be specified if there is only a single field. If this value
	 * is empty, null or not specified, a comma (",") will be used.
	 */
	public CFGFileDataSource(String name, String description,
		String filePath, String filename, String fieldSeparator)
		{
		super(name, description, TAG_NAME);
		m_path = filePath;
		m_filename = filename;
		m_fieldSeparator = StringUtil.isDefined(fieldSeparator) ?
			fieldSeparator : FIELD_SEPARATOR_DEFAULT;
		 // The cast picks the Charset overload; a bare null would be ambiguous between
		 // setCharset(Charset) and setCharset(String). Either way the result is UTF-8.
		 this.setCharset((Charset)null);
		}

	/**
	 * Copy constructor.
	 * @param copyFrom object to copy from. May not be null.
	 */
	public CFGFileDataSource(CFGFileDataSource copyFrom)
		{
		super(copyFrom);
		setPath(copyFrom.getPath());
		setFileName(copyFrom.getFileName());
		setFieldSeparator(copyFrom.getFieldSeparator());
		setCharset(copyFrom.getCharset());
		setUserTypeName(copyFrom.getUserTypeName());
		// Each field is copied, so changes to the copy's fields do not reach the source.
		for (CFGField field: copyFrom.getFields())
			addField(new CFGField(field));
		}

	/**
	 * Construct an object using the given Element. Any properties specified
	 * in the Element will be used. Any properties not in the Element will
	 * use a default value.
	 * @param element Element on which to base the entry.
	 */
	private CFGFileDataSource(Element element)
		{
		super(element);
		setPath(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PATH));
		setFileName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_FILENAME));
		setFieldSeparator(XMLUtil.getAttributeNS(element, Namespace.NULL,
			ATTR_FIELD_SEPARATOR, FIELD_SEPARATOR_DEFAULT));
		setUserTypeName(XMLUtil.getAttributeNS(element, Namespace.NULL,
			ATTR_USER_TYPE_NAME));
		// Any name Charset.forName rejects becomes UTF-8 without a message being added.
		setCharset(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ENCODING));
		setFields(newCollection(element, CFGField.getFactory()));

		// If there are no fields, create two standard fields for the username (1st field)
		// and the password (2nd field).
		if (getFields().isEmpty())
			{
			CFGField field;
			field = new CFGField(USERNAME_FIELD_INDEX_DEFAULT);
			field.setValueUse(CFGField.ValueUse.NAMING);
			field.setUnique(true);
			field.setIndexType(CFGField.SearchIndexType.EQUALITY);
			addField(field);
			field = new CFGField(PASSWORD_FIELD_INDEX_DEFAULT);
			field.setValueUse(CFGField.ValueUse.PASSWORD);
			addField(field);
			}
		}

	//==============================================================
	// Public methods
	//==============================================================

	/**
	 * Get the name of the Java class that implements the operation defined by this
	 * object.
	 * @return the name of the implementation class.
	 */
	@Override
	public String getJavaClass()
		{
		return IMPLEMENTATION_CLASS;
		}

	//--------------------------------------------------------------
	// Methods for HasExternalFile objects
	//--------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends File> getExternalFiles()
		{
		// Returns at most one file. A filename without a path yields no file at all. Path "data"
		// with filename "users.csv" yields data/users.csv, resolved against the working directory.
		File file = null;
		if (StringUtil.isDefined(getPath()))
			{
			file = new File(getPath());
			if (StringUtil.isDefined(getFileName()))
				file = new File(file, getFileName());
			}
		return file != null ? Collections.singleton(file) : Collections.emptyList();
		}

	//--------------------------------------------------------------
	// Methods to get/set object data
	//--------------------------------------------------------------

	/**
	 * Get the path to the file containing user authentication data as a full pathname.
	 * @return the file path. May be null or empty.
	 */
	public String getPath()
		{
		return m_path;
		}

	/**
	 * Set the path to the file containing user authentication data as a full pathname.
	 * @param path the full path name to the file containing user authentication data.
	 * Can be empty or null if <CODE>filename</CODE> contains a full path name.
	 */
	public void setPath(String path)
		{
		m_path = path;
		}

	/**
	 * Get the name of the file containing user authentication data.
	 * @return the filename. May be null or empty.
	 */
	public String getFileName()
		{
		return m_filename;
		}

	/**
	 * Set the name of the file containing user authentication data.
	 * @param filename the name of the file containing user authentication data.
	 * Can be empty or null if <CODE>path</CODE> contains a full path name.
	 */
	public void setFileName(String filename)
		{
		m_filename = filename;
		}

	/**
	 * Get the field separator character.
	 * @return the fieldSeparator. Will not be null or empty.
	 */
	public String getFieldSeparator()
		{
		return m_fieldSeparator;
		}

	/**
	 * Set the field separator character.
	 * @param fieldSeparator a single character that separates fields in the file. It
	 * does not need to be specified if there is only a single field. If this value
	 * is empty, null or not specified, a comma (",") will be used.
	 */
	public void setFieldSeparator(String fieldSeparator)
		{
		// Null or empty becomes a comma, so getFieldSeparator() never returns either.
		m_fieldSeparator = StringUtil.isDefined(fieldSeparator) ?
			 fieldSeparator : FIELD_SEPARATOR_DEFAULT;
		}

	/**
	 * Get the character set.
	 * @return the character set. Will not be null.
	 */
	public Charset getCharset()
		{
		return m_encoding;
		}

	/**
	 * Set the character set.
	 * @param charset the character set encoding used in the file.
	 * If this value is null, UTF-8 is used.
	 */
	public void setCharset(Charset charset)
		{
		// Null becomes UTF-8, so getCharset() never returns null.
		m_encoding = charset != null ? charset : DEFAULT_ENCODING;
		}

	/**
	 * Set the character set using the specified name. If the name is not a valid encoding
	 * default value is used instead.
	 * @param encodingName the name of the character set encoding used in the file. This
	 * may be empty or null.
	 */
	protected void setCharset(String encodingName)
		{
		try
			{
			// Charset.forName throws IllegalCharsetNameException and UnsupportedCharsetException,
			// both subclasses of IllegalArgumentException, so one catch covers malformed and
			// unknown names. Empty or null names skip the lookup and use UTF-8.
			m_encoding = StringUtil.isDefined(encodingName) ?
				Charset.forName(encodingName) : DEFAULT_ENCODING;
			}
		catch(IllegalArgumentException e)
			{
			// Use the default encoding if the specified one is not found.
			m_encoding =  DEFAULT_ENCODING;
			}
		}

	/**
	 * Get the list of field definitions. The returned collection may not be modified.
	 * @return the collection of field definitions.
	 */
	public Collection<? extends CFGField> getFields()
		{
		// A read-only view, not a copy, so it reflects later addField and setFields calls.
		return Collections.unmodifiableCollection(m_fields);
		}

	/**
	 * Get the enabled field definitions.
	 * @return the collection of enabled field definitions.
	 */
	public Collection<? extends CFGField> getEnabledFields()
		{
		return ConfigUtil.getEnabledInstances(getFields());
		}

	/**
	 * Set the collection of fields.
	 * @param definitions the collection of fields. The fields are not required to
	 * be in order by index.
	 */
	public void setFields(Collection<? extends CFGField> definitions)
		{
		CollectionUtil.copy(m_fields, definitions);
		}

	/**
	 * Add a field definition.
	 * @param field the field definition to add. If null, no field is added.
	 */
	public void addField(CFGField field)
		{
		// Null is ignored. Nothing here checks for an existing field with the same index;
		// validate() reports duplicates instead.
		if (field != null)
			m_fields.add(field);
		}

	/**
	 * Get the name to be used for this user type in the results of an authentication
	 * request.
	 * @return the name to be used for this user type in the results of an authentication
	 * request. May be empty or null.
	 */
	public String getUserTypeName()
		{
		return m_userTypeName;
		}

	/**
	 * Set the name to be used for this user type in the results of an authentication
	 * request.
	 * @param userTypeName the name to be used for this user type in the results of an
	 * authentication request. May be empty or null.
	 */
	public void setUserTypeName(String userTypeName)
		{
		m_userTypeName = userTypeName;
		}

	/**
	 * Get the collection of fields that may be used as the name of a user entry.
	 * @return the collection of naming fields. Will not return null but the
	 * returned collection may be empty. The returned collection may not be modified.
	 */
	public Collection<? extends CFGField> getNamingFields()
		{
		// Only enabled fields are included. The result is a new list, so later changes to the
		// field collection do not affect it.
		Collection<CFGField> items = new ArrayList<CFGField>();
		for (CFGField field: getFields())
			{
			if (field.isEnabled() && field.getValueUse() == CFGField.ValueUse.NAMING)
				items.add(field);
			}
		return Collections.unmodifiableCollection(items);
		}

	/**
	 * Get the collection of fields by which a user is uniquely identified.
	 * @return the collection of fields by which a user is uniquely identified.
	 * Will not return null but the returned collection may be empty.
	 * The returned collection may not be modified.
	 */
	public Collection<? extends CFGField> getUniqueFields()
		{
		Collection<CFGField> items = new ArrayList<CFGField>();
		for (CFGField field: getFields())
			{
			if (field.isEnabled() && field.isUnique())
				items.add(field);
			}
		return Collections.unmodifiableCollection(items);
		}

	/**
	 * Get the collection of fields that together may be used to uniquely identify
	 * a user.
	 * @return the collection of fields that together form a unique identifier for a user.
	 * Will not return null but the returned collection may be empty.
	 * The returned collection may not be modified.
	 */
	public Collection<? extends CFGField> getUniquePartFields()
		{
		Collection<CFGField> items = new ArrayList<CFGField>();
		for (CFGField field: getFields())
			{
			if (field.isEnabled() && field.isUniquePart())
				items.add(field);
			}
		return Collections.unmodifiableCollection(items);
		}

	/**
	 * Get the field that contains the user's password.
	 * @return the first enabled field that contains the user's password. May be null if no
	 * field is defined as containing the password.
	 */
	public CFGField getPasswordField()
		{
		return getFieldWithUse(CFGField.ValueUse.PASSWORD);
		}

	/**
	 * Get the field that contains the object class (type) of the entry.
	 * @return the first enabled field that contains the object class. May be null if no
	 * field is defined as containing the object class.
	 */
	public CFGField getObjectTypeField()
		{
		return getFieldWithUse(CFGField.ValueUse.OBJECT_CLASS);
		}

	/**
	 * Get the field with the specified usage.
	 * @param use the usage of the field to return.
	 * @return the field with the specified usage. May be null if no
	 * field is configured with the usage defined by <CODE>use</CODE>
	 */
	public CFGField getFieldWithUse(CFGField.ValueUse use)
		{
		// Returns the first enabled field in insertion order; a disabled field with the same use
		// is skipped.
		for (CFGField field: getFields())
			{
			if (field.isEnabled() && field.getValueUse() == use)
				return field;
			}
		return null;
		}

	/**
	 * Get the highest index value of all the fields currently in the collection.
	 * @return if fields are defined, returns the highest index value of all the fields
	 * currently in the collection, ignoring any disabled fields. Returns -1 if no fields
	 * are defined
	 */
	public int getMaxFieldIndex()
		{
		// Disabled fields are ignored. Returns -1 when no field is enabled, which gives validate()
		// an empty index array.
		int maxIndex = -1;
		for (CFGField field: getFields())
			{
			if (field.isEnabled() && field.getIndex() > maxIndex)
				maxIndex = field.getIndex();
			}
		return maxIndex;
		}

	//==============================================================
	// Override base class methods
	//==============================================================

	/**
	 * Construct an XML element that represents this object.
	 * @param document element required to construct the new Element.
	 * @return the XML element that represents this object.
	 */
	@Override
	public Element createElement(Document document)
		{
		Element element = super.createElement(document);
		// The deprecated filename attribute is still written so that a path and filename pair
		// survives a write and re-read.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PATH, getPath());
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FILENAME, getFileName());
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FIELD_SEPARATOR,
			getFieldSeparator());
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USER_TYPE_NAME,
			getUserTypeName());
		// UTF-8 is passed as the default, the same value setCharset(String) falls back to when the
		// attribute is absent. getCharset() is never null, so name() is safe.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENCODING,
			getCharset().name(), DEFAULT_ENCODING.name());
		append(element, getFields());
		return element;
		}

	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem> possibleItems)
		{
		Collection<ValidationItem> items = super.getValidationItems(possibleItems);
		// If the base class returns null, nothing is added and null is passed on.
		if (null != items)
			items.addAll(VALIDATION_DEFINITIONS);
		return items;
		}
	//==============================================================
	// Methods used to validate object contents
	//==============================================================

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(ValidationMessages messages)
		{
		// A disabled data source produces no messages at all, including none for its fields.
		if (isEnabled())
			{
			// The nested context is closed when the block ends, even if an exception is thrown.
			try (ValidationMessages nested = messages.pushContext(this))
				{
				super.validate(nested);
				validate(nested, getFields());
				boolean showFilenameDefInfo = true;

				// Check the file path and filename
				if (!StringUtil.isDefined(getPath()))
					{
					// In mitigation mode the configuration is changed in place: the filename value
					// becomes the path and the filename is cleared. This must happen before the
					// filename and file checks below so they test the moved value.
					// showFilenameDefInfo is cleared so no message reports the filename that was
					// just emptied.
					if (nested.isMitigateErrors() && StringUtil.isDefined(getFileName()))
						{
						nested.addWarning("Missing file path. Treating filename value as path" +
							" and filename.");
						setPath(getFileName());
						setFileName(null);
						showFilenameDefInfo = false;
						}
					else
						nested.addError("Missing file path.");
					}
				// Only informational, because an empty filename is allowed when the path names the
				// file itself.
				if (!StringUtil.isDefined(getFileName()) && showFilenameDefInfo)
					nested.addInformation("No filename specified; assuming path specifies both" +
						" path and filename.");
				// The file is composed the same way as in getExternalFiles(), so both name the
				// same file.
				if (StringUtil.isDefined(getPath()))
					{
					File file = new File(getPath());
					if (StringUtil.isDefined(getFileName()))
						file = new File(file, getFileName());
					// Only absolute paths are checked on disk. A relative path depends on the
					// working directory at run time, so its existence is not reported here.
					if (file.isAbsolute())
						{
						if (!file.isFile())
							nested.addWarning("Specified file does not exist: " + file.getAbsolutePath());
						else if (!file.canRead())
							nested.addWarning("Unable to read specified file: " + file.getAbsolutePath());
						}
					}
				// getFieldSeparator() is never null or empty because the setter substitutes a
				// comma, so length() is safe. A value such as "||" is cut to "|" in mitigation
				// mode and is an error otherwise.
				if (getFieldSeparator().length() > 1)
					{
					if (nested.isMitigateErrors())
						{
						nested.addWarning("Invalid separator '" + getFieldSeparator()
							+ "': must be a single character. Only the first character will be used.");
						setFieldSeparator(getFieldSeparator().substring(0, 1));
						}
					else
						{
						nested.addError("Invalid separator '" + getFieldSeparator()
							+ "': must be a single character.");
						}
					}

				// Check the defined fields
				if (nested.isMitigateErrors())
					ConfigurationUtil.disableDuplicateIds(getFields(),
						nested, (f)-> Integer.toString(f.getIndex()));

				int namingFields = 0;
				int passwordFields = 0;
				int objectClassFields = 0;
				int uniqueFields = 0;
				int uniquePartFields = 0;
				// Sized from the highest enabled index, so slot i counts the enabled definitions
				// for field i. With no enabled fields the maximum is -1 and the array is empty.
				// For enabled indexes 0, 2 and 2 the array has length 3 and ends as {1, 0, 2}.
				int[] fieldIndexes = new int[getMaxFieldIndex() + 1];
				for (CFGField field: getEnabledFields())
					{
					if (field.getValueUse() == CFGField.ValueUse.NAMING)
						namingFields++;
					if (field.getValueUse() == CFGField.ValueUse.PASSWORD)
						passwordFields++;
					if (field.getValueUse() == CFGField.ValueUse.OBJECT_CLASS)
						objectClassFields++;
					if (field.isUnique())
						uniqueFields++;
					if (field.isUniquePart())
						uniquePartFields++;
					if(field.getIndex() < fieldIndexes.length)
						{
						fieldIndexes[field.getIndex()]++;
						}
					}
				if (namingFields == 0)
					{
					if (nested.isMitigateErrors())
						nested.addWarning("No naming field specified. The first field will" +
							" be used as the naming field. Users may not be able to log in.");
					else
						nested.addError("No naming field specified.");
					}
				if (passwordFields == 0)
					{
					if (nested.isMitigateErrors())
						{
						// Takes the first enabled field, in collection order, whose hash algorithm
						// is not NONE and makes it the password field. This changes the field's
						// use for the rest of the run and for anything later written from this
						// object.
						CFGField candidate = null;
						for (CFGField field: getEnabledFields())
							{
							if (field.getHashAlgorithm() != HashAlgorithm.NONE)
								{
								candidate = field;
								break;
								}
							}
						if (candidate != null)
							{
							candidate.setValueUse(CFGField.ValueUse.PASSWORD);
							nested.addWarning("No password field specified. The first field with" +
								" a hash algorithm specified will be treated as the password" +
								" field. Users may not be able to log in.");
							}
						else
							nested.addWarning("No password field specified. Users will not be" +
								" able to log in.");
						}
					else
						nested.addError("No password field specified.");
					}
				// Only a warning in mitigation mode because getFieldWithUse returns the first
				// enabled match in collection order, so later password fields are ignored. The
				// object class check below follows the same rule.
				if (passwordFields > 1)
					{
					if (nested.isMitigateErrors())
						nested.addWarning("More than a single password field specified." +
							"Only the first field so specified will be treated as such.");
					else
						nested.addError("More than a single password field specified.");
					}
				if (objectClassFields > 1)
					{
					if (nested.isMitigateErrors())
						nested.addWarning("More than a single object class field specified." +
							"Only the first field so specified will be treated as such.");
					else
						nested.addError("More than a single object class field specified.");
					}
				// A naming field is accepted as an identifier on its own, so this only fires when
				// no enabled field is naming, unique or unique part.
				if (uniqueFields == 0 && uniquePartFields == 0
					&& namingFields == 0)
					{
					if (nested.isMitigateErrors())
						nested.addWarning("No way to uniquely identify records. Specify a" +
							" field that holds a unique key or a set of fields that together" +
							" form a unique key. It may not be possible for" +
							" users with the same identifier to log in.");
					else
						nested.addError("No way to uniquely identify records. Specify a" +
							" field that holds a unique key or a set of fields that together" +
							" form a unique key.");
					}

				// Check to see if there is more than one definition for a given field number.
				for (int i = 0; i < fieldIndexes.length; i++)
					{
					// Reported as an error even in mitigation mode. Slot i holds the number of
					// enabled definitions for field index i.
					if (fieldIndexes[i] > 1)
						nested.addError("More than one field definition is specified for field " + i + '.');
					}
				}
			}
		}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StringBuilder buildString(StringBuilder sb, int level)
		{
		sb = super.buildString(sb, level);
		StringUtil.toString(sb, "Path", getPath(), level + 1);
		StringUtil.toString(sb, "Filename", getFileName(), level + 1);
		StringUtil.toString(sb, "Field separator", getFieldSeparator(), level + 1);
		StringUtil.toString(sb, getFields(), level + 1);
		StringUtil.toString(sb, "User type name", getUserTypeName(), level + 1);
		StringUtil.toString(sb, "Encoding", getCharset(), level + 1);
		return sb;
		}

	//===================================================================
	// Object that describes a field
	//===================================================================
	/**
	 * Object representing a field in a user record.
	 */
	public static final class CFGField
		extends XMLBase
		implements HasIsEnabled
		{
		//----------------------------------------------
		// Define parsing-related constants
		//----------------------------------------------
		private static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; // ISO 8601
		private static final String TAG_FIELD = "Field";
		private static final String ATTR_INDEX = "index";
		private static final String ATTR_TYPE = "type";
		private static final String ATTR_USE = "use";
		private static final String ATTR_SALTED_HASH = "saltedHash";
		private static final String ATTR_HASH_ALGORITHM = "hashAlgorithm";
		private static final String ATTR_UNIQUE = "unique";
		private static final String ATTR_UNIQUE_PART = "uniquePart";
		private static final String ATTR_SEARCH_INDEX = "searchIndex";
		private static final String ATTR_SENSITIVE = "sensitive";
		private static final String ATTR_DATE_FORMAT = "dateFormat";

		//----------------------------------------------
		// Enumeration of the types of values fields can hold
		//----------------------------------------------
		/**
		 * Enumeration of the value data types that can be assigned to this
		 * field.
		 */
		public enum ValueType
			implements XMLEnum<ValueType>
			{
			STRING("string"),
			INTEGER("integer"),
			REAL("real"),
			BOOLEAN("boolean"),
			DATE("date");

			private final String m_xmlValue;

			ValueType(String xmlValue)
				{
				m_xmlValue = xmlValue;
				}

			@Override
			public ValueType fromXml(String xmlValue)
				{
				// Values not defined by the enum fall back to STRING, as ValueUse falls back to
				// NORMAL and SearchIndexType to NONE.
				return XMLEnumImpl.fromXml(xmlValue, STRING);
				}

			@Override
			public String toXml() { return m_xmlValue; }

			@Override
			public ValueType[] enumValues()
				{
				return ValueType.values();
				}
			}

		//----------------------------------------------
		// Define the field roles/uses
		//----------------------------------------------
		/**
		 * Define the way in which a field in the file/database is used. A
		 * value that is not defined by the enumeration is treated as
		 * {@link CFGField.ValueUse#NORMAL}.
		 */
		public enum ValueUse
			implements XMLEnum<ValueUse>
			{
			// Used for fields that are not specifically used in user authentication.
			NORMAL("normal"),
			// Used as naming attribute value for actual users (not defaults)
			NAMING("naming"),
			// Used as password attribute value for actual users
			PASSWORD("password"),
			// Used as the object class (type) of the entry.
			// This attribute is used as the first characteristic to identify the
			// entry as a user.
			OBJECT_CLASS("objectclass"),
			// Used as the state of the account: disabled
			// Returned if the user account is explicitly or implicitly disabled.
			ACCOUNT_DISABLED("accountDisabled"),
			// Used as the state of the account: enabled
			// Returned if the user account is deemed to be enabled
			ACCOUNT_ENABLED("accountEnabled"),
			// Used as the date and/or time the user account becomes valid
			ACCOUNT_NOT_BEFORE("accountNotBefore"),
			// Used as the date and/or time the user account expires/is no longer valid
			ACCOUNT_NOT_AFTER("accountNotAfter");

			private final String m_xmlValue;

			ValueUse(String xmlValue)
				{
				m_xmlValue = xmlValue;
				}

			@Override
			public ValueUse fromXml(String xmlValue)
				{
				return XMLEnumImpl.fromXml(xmlValue, NORMAL);
				}

			@Override
			public String toXml() { return m_xmlValue; }

			@Override
			public ValueUse[] enumValues()
				{
				return ValueUse.values();
				}
			}

		//----------------------------------------------
		// Define the types of indexing that can be used
		//----------------------------------------------
		/**
		 * Describes the way field values can be used in search requests. The
		 * ultimate implementation is determined by the data source.
		 */
		public enum SearchIndexType
			implements XMLEnum<SearchIndexType>
			{
			/** Field cannot be used in a search request. */
			NONE("none"),
			/** Field can be used in requests that ask if the field must equal a given value. */
			EQUALITY("equality"),
			/** Field can be used in requests that ask if the field must be less than, greater than, etc. a given value. */
			COMPARATIVE("comparative");


			private final String m_xmlValue;

			SearchIndexType(String xmlValue)
				{
				m_xmlValue = xmlValue;
				}

			@Override
			public SearchIndexType fromXml(String xmlValue)
				{
				return XMLEnumImpl.fromXml(xmlValue, NONE);
				}

			@Override
			public String toXml() { return m_xmlValue; }

			@Override
			public SearchIndexType[] enumValues()
				{
				return SearchIndexType.values();
				}
			}

		//----------------------------------------------
		// Define instance-specific objects
		//----------------------------------------------
		private final XmlHasIsEnabledImpl m_isEnabledImpl;

		private final int m_index;							// Index of this field in the row
		private ValueType m_valueType = ValueType.STRING;				// Type of value stored in this field.
		private ValueUse m_valueUse = ValueUse.NORMAL;				// How the field is used
		private SearchIndexType m_indexType = SearchIndexType.NONE;	// The level of indexing, if any, for this field.
		private boolean m_saltedHash = false;				// Flag indicating that a salted hash is used.
															//   The salt value is the value of another field.
		private HashAlgorithm m_hashAlgorithm = HashAlgorithm.NONE;		// Algorithm for creating a hash of the value.
		private boolean m_unique = false;					// Flag indicating that the value of this field is unique for each record.
		private boolean m_uniquePart = false;				// Flag indicating that this field needs to be combined with other fields
															//   marked as a part of the unique identifier for a record.
		private boolean m_sensitive = false;				// Indicates that the value of the field is case sensitive.
		private String m_dateFormat = null;					// String defining the text format of a date or time.
															//   This only applies to fields that contain date/time information.
		private CFGIdentityData m_identityData = null;		// Data needed to create an identity object for one of the OSP data types.

		/**
		 * Definition of one or more child Field elements.
		 */
		public static final ElementDefStaticChild ELEMENT_DEF_ONE_OR_MORE =
			new ElementDefStaticChild(TAG_FIELD, CFGOConstants.CFGO_NS, Cardinality.ONEORMORE);

		/**
		 * Factory object to construct instances of this class.
		 */
		private static final XMLBaseFactory<CFGField> FACTORY =
			new CFGFactoryBase<CFGField>(TAG_FIELD)
			{
			/**
			 * Construct a new XML element of this class using the given element as source.
			 * @param element the element to use as a source of values for the new
			 * element.
			 * @return the newly constructed element
			 */
			@Override
			public CFGField newInstance(Element element)
				{
				return new CFGField(element);
				}
			};

		/**
		 * Get the factory instance for this class.
		 * @return the factory instance.
		 */
		public static XMLBaseFactory<CFGField> getFactory()
			{
			return FACTORY;
			}

		/**
		 * Construct a new object.
		 * @param index index of the field within the file/record. The index of
		 * the first field is 0.
		 */
		public CFGField(int index)
			{
			super(TAG_FIELD, CFGOConstants.CFGO_NS);
			// New fields start enabled.
			m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
			m_index = index;
			}

		/**
		 * Copy constructor. Construct a copy of the given CFGField.
		 * @param copyFrom the CFGField to copy from. May not be null.
		 */
		public CFGField(CFGField copyFrom)
			{
			super(copyFrom);
			m_isEnabledImpl = new XmlHasIsEnabledImpl(this, copyFrom.getIsEnabledImpl());
			m_index = copyFrom.getIndex();
			// The type is copied before the date format further down because setDateFormat reads
			// the type.
			setValueType(copyFrom.getValueType());
			setValueUse(copyFrom.getValueUse());
			setIndexType(copyFrom.getIndexType());
			setSaltedHash(copyFrom.isSaltedHash());
			setHashAlgorithm(copyFrom.getHashAlgorithm());
			setUnique(copyFrom.isUnique());
			setUniquePart(copyFrom.isUniquePart());
			setSensitive(copyFrom.isSensitive());
			setDateFormat(copyFrom.getDateFormat());
			// Identity data is copied deeply so the copy does not share it; null stays null.
			if (copyFrom.getIdentityData() != null)
				setIdentityData(new CFGIdentityData(copyFrom.getIdentityData()));
			}

		/**
		 * Construct an object using the given Element. Any properties specified
		 * in the Element will be used. Any properties not in the Element will
		 * use a default value.
		 * @param element Element on which to base the entry.
		 */
		private CFGField(Element element)
			{
			super(element);
			m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
			// A missing index becomes -1. The validation definitions require a value from 0 to
			// Integer.MAX_VALUE.
			m_index = XMLUtil.getIntegerAttributeNS(element,
				Namespace.NULL, ATTR_INDEX, -1);
			setValueType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TYPE,
				ValueType.STRING));
			setValueUse(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_USE,
				ValueUse.NORMAL));
			setSaltedHash(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
				ATTR_SALTED_HASH, false));
			setHashAlgorithm(XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
				ATTR_HASH_ALGORITHM, HashAlgorithm.NONE));
			setUnique(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
				ATTR_UNIQUE, false));
			setUniquePart(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
				ATTR_UNIQUE_PART, false));
			// Must follow setValueUse because the default comes from getSearchIndexDefault(),
			// which reads the use. The sensitive default below also reads the use, so it must
			// follow setValueUse as well.
			setIndexType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
				ATTR_SEARCH_INDEX, getSearchIndexDefault()));
			setSensitive(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
				ATTR_SENSITIVE, getValueUse() == ValueUse.PASSWORD));
			// Must follow setValueType because setDateFormat only substitutes the default pattern
			// when the type is already DATE.
			setDateFormat(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DATE_FORMAT));
			setIdentityData(newInstance(element, CFGIdentityData.getFactory()));
			}

		protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

		@Override
		public boolean isEnabled()
			{
			return getIsEnabledImpl().isEnabled();
			}

		public void setEnabled(boolean enabled)
			{
			getIsEnabledImpl().setEnabled(enabled);
			}

		/**
		 * Naming and object class fields default to equality search; all others default to none.
		 * This is used as the parse default, the write default and the validation default, which
		 * keeps the three in step.
		 */
		protected SearchIndexType getSearchIndexDefault()
			{
			switch(getValueUse())
				{
				case NAMING:
				case OBJECT_CLASS:
					return SearchIndexType.EQUALITY;
				default:
					return SearchIndexType.NONE;
				}
			}
		//----------------------------------------------
		// Methods to get/set object data
		//----------------------------------------------

		/**
		 * Get the index of this field.
		 * @return the index of this field.
		 */
		public int getIndex()
			{
			return m_index;
			}

		/**
		 * Get the type of value stored in this field.
		 * @return the type of value stored in this field. Will not be null
		 */
		public ValueType getValueType()
			{
			return m_valueType;
			}

		/**
		 * Set the type of value stored in this field.
		 * @param type the type of value stored in this field. If null, the value type
		 * is set to {@link CFGField.ValueType#STRING}.
		 */
		public void setValueType(ValueType type)
			{
			m_valueType = type != null ? type : ValueType.STRING;
			}

		/**
		 * Get the use of this field in user authentication.
		 * @return the use of this field in user authentication. Will not be null.
		 */
		public ValueUse getValueUse()
			{
			return m_valueUse;
			}

		/**
		 * Set the use of this field in user authentication.
		 * @param use the use of this field in user authentication. If null, the
		 * use of the field is set to {@link CFGField.ValueUse#NORMAL}.
		 */
		public void setValueUse(ValueUse use)
			{
			m_valueUse = use != null ? use : ValueUse.NORMAL;
			}

		/**
		 * Determine if a hashed value of the field needs to be combined with a second value
		 * before being hashed.
		 * @return true if the original value needs to be combined with a value in a different
		 * field before being hashed; false if a hashed value of the value from this alone is
		 * sufficient.
		 */
		public boolean isSaltedHash()
			{
			return m_saltedHash;
			}

		/**
		 * Set the flag indicating if a hashed value of the field needs to be combined with a
		 * second value before being hashed.
		 * @param saltedHash the value to set. If true, the original value needs to be combined
		 * with a value in a different field before being hashed; false if a hashed value of the
		 * value from this alone is sufficient.
		 */
		public void setSaltedHash(boolean saltedHash)
			{
			m_saltedHash = saltedHash;
			}

		/**
		 * Get the hash algorithm that needs to be applied to the field value to be considered
		 * a match with the password submitted for authentication.
		 * @return hash algorithm that needs to be applied to the field value to be considered
		 * a match with the password submitted for authentication. Will not be null.
		 */
		public HashAlgorithm getHashAlgorithm()
			{
			return m_hashAlgorithm;
			}

		/**
		 * Set the hash algorithm that needs to be applied to the field value to be considered
		 * a match with the password submitted for authentication.
		 * @param algorithm hash algorithm that needs to be applied to the field value to be
		 * considered a match with the password submitted for authentication. If null, the hash
		 * algorithm is set to {@link HashAlgorithm#NONE}.
		 */
		public void setHashAlgorithm(HashAlgorithm algorithm)
			{
			m_hashAlgorithm = algorithm != null ? algorithm : HashAlgorithm.NONE;
			}

		/**
		 * Determine if the field contains a value that uniquely identifies a single user.
		 * @return true if the field's value uniquely identifies a user; false if it does not.
		 */
		public boolean isUnique()
			{
			return m_unique;
			}

		/**
		 * Set the flag indicating that the field contains a value that uniquely identifies a
		 * single user.
		 * @param unique indicates whether the field contains a value that uniquely identifies
		 * a single user.
		 */
		public void setUnique(boolean unique)
			{
			m_unique = unique;
			}

		/**
		 * Determine if the field contains a value that is part of a combination of fields that
		 * together uniquely identify a unique user.
		 * @return true if the field's value is part of a combination of fields that uniquely
		 * identify a user; false if it does not.
		 */
		public boolean isUniquePart()
			{
			return m_uniquePart;
			}

		/**
		 * Set the flag indicating that the field contains a value that is part of a combination
		 * of fields that together uniquely identify a unique user.
		 * @param uniquePart indicates whether the field contains a value that is part of a combination
		 * fields that together uniquely identify a single user.
		 */
		public void setUniquePart(boolean uniquePart)
			{
			m_uniquePart = uniquePart;
			}

		/**
		 * Get the level to which the field is indexed by the datasource.
		 * @return the An indication of the level to which the field is indexed by the datasource.
		 * This value is used to decide which fields to use for search criteria. Will not be null.
		 */
		public SearchIndexType getIndexType()
			{
			return m_indexType;
			}

		/**
		 * Set the level to which the field is indexed by the datasource.
		 * @param type the An indication of the level to which the field is indexed by the datasource.
		 * This value is used to decide which fields to use for search criteria. If null,
		 * the index type is set to {@link SearchIndexType#NONE}.
		 */
		public void setIndexType(SearchIndexType type)
			{
			m_indexType = type != null ? type : SearchIndexType.NONE;
			}

		/**
		 * Determine if the field contains a value that is case sensitive.
		 * @return true if the field's value is case sensitive; false if it is not.
		 */
		public boolean isSensitive()
			{
			return m_sensitive;
			}

		/**
		 * Set the flag indicating if the field contains a value that is case sensitive.
		 * @param sensitive true to indicate that the field's value is case sensitive;
		 * false to indicate that it is not.
		 */
		public void setSensitive(boolean sensitive)
			{
			m_sensitive = sensitive;
			}

		/**
		 * Get the date format string that defines the format of the date or time stored in the field.
		 * @return the string defining the text format of a date or time. This only applies to fields
		 * that contain date/time information. May be null.
		 */
		public String getDateFormat()
			{
			return m_dateFormat;
			}

		/**
		 * Set the date format that defines the format of the date or time stored in the field.
		 * @param dateFormat The string defining the text format of a date or time. This only applies to fields
		 * that contain date/time information. If null and the field holds a date, the default
		 * format is used.
		 */
		public void setDateFormat(String dateFormat)
			{
			// The default applies only when the type is already DATE at the time of the call.
			// Setting the type to DATE afterwards leaves a null format.
			if (getValueType() == ValueType.DATE && dateFormat == null)
				dateFormat = DATE_FORMAT_DEFAULT;
			m_dateFormat = dateFormat;
			}

		/**
		 * Get the object that provides data to construct an identity object from the content of this field.
		 * @return The object that supports creating an identity object from the content of this field.
		 * Will be null if no such data has been provided.
		 */
		public CFGIdentityData getIdentityData()
			{
			return m_identityData;
			}

		/**
		 * Set the object that provides data to construct an identity object from the content of this field.
		 * @param identityData The object that supports creating an identity
		 * object from the content of this field.
		 */
		public void setIdentityData(CFGIdentityData identityData)
			{
			m_identityData = identityData;
			}

		/**
		 * Collection of ElementDefinition and AttributeDefinition objects that describe
		 * the valid elements and attributes associated with this type of object.
		 */
		private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.finalCollection(
			// Generic 'enabled' attribute common to many objects.
			ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new AttrDefInteger(ATTR_INDEX, Required.REQUIRED, 0, Integer.MAX_VALUE),
			new AttrDefEnum(ATTR_TYPE, ValueType.STRING).defaultValue(ValueType.STRING),
			new AttrDefEnum(ATTR_USE, ValueUse.NORMAL).defaultValue(ValueUse.NORMAL),
			new AttrDefBoolean(ATTR_SALTED_HASH).defaultValue(false),
			new AttrDefEnum(ATTR_HASH_ALGORITHM, HashAlgorithm.NONE).
				defaultValue(HashAlgorithm.NONE),
			new AttrDefBoolean(ATTR_UNIQUE).defaultValue(false),
			new AttrDefBoolean(ATTR_UNIQUE_PART).defaultValue(false),
			new AttrDefBoolean(ATTR_SENSITIVE).defaultValue(false),
			new AttrDefString(ATTR_DATE_FORMAT),
			// Possible child elements
			CFGIdentityData.ZERO_OR_ONE);

		@Override
		public Collection<ValidationItem> getValidationItems(
			Collection<ValidationItem> possibleItems)
			{
			Collection<ValidationItem> items = super.getValidationItems(possibleItems);
			// If the base class returns null, nothing is added and null is passed on.
			if (null != items)
				{
				items.addAll(VALIDATION_DEFINITIONS);
				// Added per instance rather than in VALIDATION_DEFINITIONS because the default
				// search index depends on this field's use.
				items.add(new AttrDefEnum(ATTR_SEARCH_INDEX, SearchIndexType.NONE).
					defaultValue(getSearchIndexDefault()));
				}
			return items;
			}

		/**
		 * Builds a label from the index plus any non-default type and use. For example, a string
		 * password field at index 1 gives "1,password", and a normal date field at index 3 gives
		 * "3,date".
		 */
		protected String getValidationNameQualifier()
			{
			StringBuilder sb = new StringBuilder();
			sb.append(getIndex());
			if (getValueType() != ValueType.STRING)
				sb.append(',').append(getValueType().toXml());
			if (getValueUse() != ValueUse.NORMAL)
				sb.append(',').append(getValueUse().toXml());
			return sb.toString();
			}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Element createElement(Document document)
			{
			Element element = super.createElement(document);
			getIsEnabledImpl().append(element);
			// -1 matches the parse default for a missing index attribute.
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_INDEX, getIndex(), -1);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE,
				getValueType(), ValueType.STRING);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE,
				getValueUse(), ValueUse.NORMAL);
			// The salted-hash and hash-algorithm attributes are written only for password fields.
			// On any other field they are not saved and read back as false and NONE, which matters
			// to the validation step that promotes a hashed field to password.
			if (getValueUse() == ValueUse.PASSWORD)
				{
				XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SALTED_HASH,
					isSaltedHash(), false);
				XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_HASH_ALGORITHM,
					getHashAlgorithm(), HashAlgorithm.NONE);
				}
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_UNIQUE, isUnique(), false);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_UNIQUE_PART, isUniquePart(), false);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SEARCH_INDEX,
				getIndexType(), getSearchIndexDefault());
			// The default for sensitive depends on the use (true for password fields) and matches
			// the parse default. The search index default above likewise matches the parse
			// default.
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SENSITIVE,
				isSensitive(), getValueUse() == ValueUse.PASSWORD);
			// Written only for DATE fields whose pattern differs from the default, which
			// setDateFormat supplies again when no pattern is given.
			if (getValueType() == ValueType.DATE && !DATE_FORMAT_DEFAULT.equals(getDateFormat()))
				XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DATE_FORMAT, getDateFormat());
			append(element, getIdentityData());
			return element;
			}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void validate(ValidationMessages messages)
			{
			if (isEnabled())
				{
				try (ValidationMessages nested = messages.pushNestedEntityContext(this))
					{
					super.validate(nested);
					// Only a warning in both modes; a deprecated algorithm does not make the field
					// invalid here.
					if (getHashAlgorithm().isDeprecated())
						nested.addWarning("Password hash algorithm " + getHashAlgorithm().toXml() +
							" is deprecated and should not be used.");
					if (StringUtil.isDefined(getDateFormat()))
						{
						try
							{
							// The instance is built only to test the pattern, since
							// SimpleDateFormat throws IllegalArgumentException for a malformed
							// one. The isDefined check above keeps null out of the constructor.
							new SimpleDateFormat(getDateFormat());
							}
						catch (IllegalArgumentException e)
							{
							if (nested.isMitigateErrors())
								{
								nested.addWarning("Specified date format \"" +
									getDateFormat() + " cannot be parsed as a SimpleDateFormat string." +
									" Default will be used.");
								// In mitigation mode the stored pattern is replaced, so later
								// calls to getDateFormat() return the default.
								setDateFormat(DATE_FORMAT_DEFAULT);
								}
							else
								nested.addError("Specified date format \"" +
									getDateFormat() + " cannot be parsed as a SimpleDateFormat string.");
							}
						}
					validate(nested, getIdentityData());
					// Runs last so it sees every message added for this field, including those
					// from the identity data.
					ConfigUtil.disableIfError(this, nested);
					}
				}
			}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public StringBuilder buildString(StringBuilder sb, int level)
			{
			sb = super.buildString(sb, level);
			StringUtil.toString(sb, getIsEnabledImpl(), level + 1);
			StringUtil.toString(sb, "Index", getIndex(), level + 1);
			StringUtil.toString(sb, "Type", getValueType(), level + 1);
			StringUtil.toString(sb, "Use", getValueUse(), level + 1);
			if (getValueUse() == ValueUse.PASSWORD)
				{
				StringUtil.toString(sb, "Salted hash", isSaltedHash(), level + 1);
				// For a salted hash the algorithm line is left out, although the algorithm is
				// still stored.
				if (!isSaltedHash())
					StringUtil.toString(sb, "Hash algorithm", getHashAlgorithm(), level + 1);
				}
			StringUtil.toString(sb, "Unique", isUnique(), level + 1);
			StringUtil.toString(sb, "Unique part", isUniquePart(), level + 1);
			StringUtil.toString(sb, "Sensitive", isSensitive(), level + 1);
			StringUtil.toString(sb, "Search index", getIndexType(), level + 1);
			StringUtil.toString(sb, "Date format", getDateFormat(), level + 1);
			StringUtil.toStringAbbreviated(sb, "Identity", getIdentityData(), level + 1);
			return sb;
			}
		}
	}
