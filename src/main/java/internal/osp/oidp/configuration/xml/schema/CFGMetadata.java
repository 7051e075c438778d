/*
 * Holds metadata content for a configuration element along with its attributes: a source location,
 * a fail-on-error flag, an ignore-encryption-methods flag and an auto-update flag. setMetadata
 * decodes Base-64 input and records that it did so in an internal flag. createElement uses that
 * flag to encode the text again when writing XML, so the stored text is always the decoded form.
 * validate enforces that auto update has a defined HTTPS source. In mitigation mode it switches
 * auto update off with a warning instead of reporting an error.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGMetadata extends CFGXmlBase
{
    /**
     * Initializes a new instance.
     *
     */
    public CFGMetadata()
    {
        // The cast chooses the String constructor, because a bare null would match the copy and
        // Element constructors as well.
        this((String) null);
    }

    /**
     * Initializes a new instance.
     *
     * @param metadata  The metadata, may be <code>null</code>.
     *
     */
    public CFGMetadata(String metadata)
    {
        super(TAG_NAME);

        setMetadata(metadata);
    }

    /**
     * Constructs an instance as a copy of an existing instance.
     *
     * @param metadata    The instance to copy, must be non-<code>null</code>.
     *
     */
    public CFGMetadata(CFGMetadata metadata)
    {
        super(metadata);

        // setMetadata resets the Base-64 flag and receives already decoded text, so setBase64 must
        // come after it to keep the source's encoding flag.
        setMetadata(metadata.getMetadata());
        setBase64(metadata.isBase64());
        setFailOnError(metadata.isFailOnError());
        setSource(metadata.getSource());
        setIgnoreEncryptionMethods(metadata.isIgnoreEncryptionMethods());
        setAutoUpdate(metadata.isAutoUpdate());
    }

    /**
     * Constructs an instance of the containing class from a given XML element.
     *
     * @param xml   The XML element which contains the content from which the
     *              instance will be constructed, must be non-<code>null</code>.
     *
     */
    protected CFGMetadata(Element xml)
    {
        super(xml);

        // Boolean attributes default to false when absent. The source is normalised by setSource.
        setFailOnError(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_FAIL_ON_ERROR, false));
        setSource(XMLUtil.getAttributeNS(xml, Namespace.NULL, ATTR_SOURCE));
        setIgnoreEncryptionMethods(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_IGNORE_ENCRYPTION_METHODS, false));
        setAutoUpdate(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_AUTO_UPDATE, false));
        // The element text goes through the same Base-64 detection as any other setMetadata input.
        setMetadata(XMLUtil.getText(xml));
    }

    protected boolean isBase64()
    {
        return m_base64;
    }
    protected void setBase64(boolean val)
    {
        m_base64 = val;
    }

    public String getMetadata()
    {
        return m_metadata;
    }
    public void setMetadata(String value)
    {
        // The flag is reset on each call, so it describes only the most recent value.
        value = StringUtil.notEmpty(value);

        // Assume not Base-64 encoded...
        setBase64(false);

        // Decoding is tried only for defined text that looks like neither XML nor JSON.
        if ( StringUtil.isDefined(value) &&
                    !XMLUtil.isLikelyXml(value) &&
                    // Metadata may also be JSON...
                    !JSONUtils.isLikelyJSON(value) )
        {
            // Most likely Base-64 encoded content...
            try
            {
                // On success the stored text is the UTF-8 decoding of the bytes. If Base64Util
                // throws IllegalArgumentException, the original text is kept and the flag stays
                // false.
                value = StringUtil.toUTF8String(Base64Util.decodeMIME(value));

                setBase64(true);
            }
            catch ( IllegalArgumentException ex )
            {
                // Assume not Base-64 encoded...
            }
        }

        m_metadata = value;
    }
    /**
     * Returns the UTF-8 bytes of the decoded text, or null when no metadata is set.
     */
    public byte[] getMetadataOctets()
    {
        if ( getMetadata() != null )
        {
            return StringUtil.toUTF8Bytes(getMetadata());
        }

        return null;
    }

    public String getSource()
    {
        return m_source;
    }
    public void setSource(String val)
    {
        m_source = StringUtil.notEmpty(val);
    }

    public boolean isFailOnError()
    {
        return m_failOnError;
    }
    public void setFailOnError(boolean val)
    {
        m_failOnError = val;
    }
    
    public boolean isIgnoreEncryptionMethods()
    {
        return m_ignoreEncryptionMethods;
    }
    public void setIgnoreEncryptionMethods(boolean val)
    {
        m_ignoreEncryptionMethods = val;
    }
    
    public boolean isAutoUpdate()
    {
        return m_autoUpdate;
    }
    public void setAutoUpdate(boolean val)
    {
        m_autoUpdate = val;
    }
    
    @Override
    public void validate(ValidationMessages messages)
    {
        try ( ValidationMessages ctx = messages.pushContext(this) )
        {
            super.validate(ctx);
            
            // Checked only when auto update is on. A missing source is reported before an HTTPS
            // check is made.
            if ( isAutoUpdate() )
            {
                if ( !StringUtil.isDefined(getSource()) )
                {
                    // In mitigation mode validation changes this object by turning auto update
                    // off, so it passes on a later run. Otherwise the error is recorded and the
                    // setting is left unchanged.
                    if ( ctx.isMitigateErrors() )
                    {
                        ctx.addWarning("A metadata source URL must be specified if \"auto update\" is specified. Auto-update will be disabled.");
                        
                        setAutoUpdate(false);
                    }
                    else
                    {
                        ctx.addError("A metadata source URL must be specified if \"auto update\" is specified.");
                    }
                }
                else if ( !"https".equalsIgnoreCase((new GenericURI(getSource())).getScheme()) )
                {
                    if ( ctx.isMitigateErrors() )
                    {
                        ctx.addWarning("Automatic update of metadata can only be accomplished using a secure (HTTPS) URL. Auto update will be disabled.");
                        
                        setAutoUpdate(false);
                    }
                    else
                    {
                        ctx.addError("Automatic update of metadata can only be accomplished using a secure (HTTPS) URL.");
                    }
                }
            }
        }
    }
    
    @Override
    public Element createElement(Document doc)
    {
        Element xml = super.createElement(doc);

        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_FAIL_ON_ERROR, isFailOnError(), false);
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_SOURCE, getSource());
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_IGNORE_ENCRYPTION_METHODS, isIgnoreEncryptionMethods(), false);
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_AUTO_UPDATE, isAutoUpdate(), false);

        String data = getMetadata();

        // Content that was Base-64 on input is encoded again, so writing it out keeps the encoded
        // form it was read in.
        if ( isBase64() )
        {
            data = Base64Util.encodeMIME(StringUtil.toUTF8Bytes(data));
        }

        // XML-looking text goes into a CDATA section so its markup is not escaped. Base-64 and
        // other text are written as plain element text.
        if ( XMLUtil.isLikelyXml(data) )
        {
            XMLUtil.setCDATASection(xml, data);
        }
        else
        {
            XMLUtil.setText(xml, data);
        }

        return xml;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);

        if ( null != items )
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);

        StringUtil.toString(sb, "Fail on error", isFailOnError(), indent + 1);
        StringUtil.toString(sb, "Source", getSource(), indent + 1);
        StringUtil.toString(sb, "Ignore encryption methods", isIgnoreEncryptionMethods(), indent + 1);
        StringUtil.toString(sb, "Auto update", isAutoUpdate(), indent + 1);
        StringUtil.toStringEllipsis(sb, "Metadata", getMetadata(), indent + 1);
        StringUtil.toString(sb, "Base64", isBase64(), indent + 1);

        return sb;
    }

    public static XMLBaseFactory<CFGMetadata> getFactory()
    {
        return FACTORY;
    }

    private static final String TAG_NAME = "Metadata";
    private static final String ATTR_SOURCE = "source";
    private static final String ATTR_FAIL_ON_ERROR = "failOnError";
    private static final String ATTR_IGNORE_ENCRYPTION_METHODS = "ignoreEncryptionMethods";
    private static final String ATTR_AUTO_UPDATE = "autoUpdate";
    private static final boolean FAIL_ON_ERROR_DEFAULT = false;
    /**
     * Only the four attributes are declared. The metadata text itself has no validation item here.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefItem[] {
            new AttrDefString(ATTR_SOURCE),
            new AttrDefBoolean(ATTR_FAIL_ON_ERROR).defaultValue(FAIL_ON_ERROR_DEFAULT),
            new AttrDefBoolean(ATTR_IGNORE_ENCRYPTION_METHODS).defaultValue(false),
            new AttrDefBoolean(ATTR_AUTO_UPDATE).defaultValue(false)
    });
    /**
     * The parser builds instances through the protected Element constructor.
     */
    private static final CFGFactoryBase<CFGMetadata> FACTORY = new CFGFactoryBase<CFGMetadata>(TAG_NAME)
    {
        @Override public CFGMetadata newInstance(Element xml)
        {
            return new CFGMetadata(xml);
        }
    };

    /**
     * Always the decoded text; m_base64 records whether it must be encoded again on output.
     */
    private String m_metadata;
    private boolean m_base64;
    private String m_source;
    private boolean m_failOnError;
    private boolean m_ignoreEncryptionMethods;
    private boolean m_autoUpdate;
}
