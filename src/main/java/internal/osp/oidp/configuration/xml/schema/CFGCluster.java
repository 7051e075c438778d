/*
 * Models the cluster configuration element: a cluster cookie child and a maximum clock skew in
 * milliseconds. Whether clustering is enabled is taken entirely from the cookie. setClusterCookie
 * substitutes a disabled cookie for null, and the cookie field is only assigned there, so the
 * cookie is never null. The element constructor parses both values, and createElement writes them
 * back. Validation, reference validation, hashing and equality all use the skew value and the
 * cookie.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.framework.configuration.schema.cluster.HasMaxClockSkew;
import internal.osp.framework.configuration.schema.cluster.HasMaxClockSkewTemplate;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGCluster
    extends CFGXmlBase
    implements HasReferenceValidation,HasIsEnabled, HasMaxClockSkewTemplate
{
    /**
     * Schema rule: at most one Cluster element in the CFGO namespace.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE
        = new ElementDefStaticChild("Cluster", CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    public static XMLBaseFactory<CFGCluster> getFactory() {
        return FACTORY;
    }

    private static final String TAG_NAME = "Cluster";

    private static final XMLBaseFactory<CFGCluster> FACTORY = new CFGFactoryBase<CFGCluster>(TAG_NAME)
    {
        @Override
        public CFGCluster newInstance(Element element) {
            return new CFGCluster(element);
        }
    };

    /**
     * Skew value for the maxClockSkew attribute in milliseconds with 500 as its initial value; the
     * same 500 is what setMaxClockSkew substitutes for negative input.
     */
    private final TemplateIntPeriodValue m_maxClockSkew
        = new TemplateIntPeriodValue("maxClockSkew", TimeUnit.MILLISECONDS, 500);

    private CFGClusterCookie m_clusterCookie;


    /**
     * A new cluster gets an enabled cookie, unlike a null cookie, which becomes a disabled one.
     */
    public CFGCluster() {
        this(new CFGClusterCookie(true));
    }

    public CFGCluster(CFGClusterCookie cfg) {
        super(TAG_NAME);
        setClusterCookie(cfg);
    }

    /**
     * Builds a new cookie from the source's cookie instead of sharing it, then copies the skew
     * value into this object's own holder.
     */
    public CFGCluster(final CFGCluster cfg) {
        super(cfg);
        setClusterCookie(new CFGClusterCookie(cfg.getClusterCookie()));
        this.getMaxClockSkewValue().copy(cfg.getMaxClockSkewValue());
    }

    /**
     * If the factory finds no cookie and returns null, the setter turns that into a disabled
     * cookie.
     */
    private CFGCluster(final Element element) {
        super(element);
        setClusterCookie(newInstance(element, CFGClusterCookie.getFactory()));
        getMaxClockSkewValue().set(element);
    }

    @Override
    public TemplateIntPeriodValue getMaxClockSkewValue() {
        return m_maxClockSkew;
    }

    /**
     * Delegates to the cookie, which is safe because setClusterCookie never stores null.
     */
    @Override
    public boolean isEnabled() {
        return getClusterCookie().isEnabled();
    }

    public CFGClusterCookie getClusterCookie() {
        return m_clusterCookie;
    }

    public void setClusterCookie(CFGClusterCookie ref) {
        m_clusterCookie = ref != null ? ref : new CFGClusterCookie(false);
    }

    public int getMaxClockSkew() {
        return getMaxClockSkewValue().get();
    }

    /**
     * Negative input falls back to 500; e.g. -1 stores 500 while 0 is kept as 0.
     */
    public void setMaxClockSkew(int msec) {
        getMaxClockSkewValue().set(msec >= 0 ? msec : 500);
    }

    @Override
    public Element createElement(Document doc) {
        final Element e = super.createElement(doc);
        getMaxClockSkewValue().append(e);
        // The skew value is added to the element before the cookie child.
        append(e, getClusterCookie());
        return e;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toStringPeriod(sb, "Maximum clock skew", getMaxClockSkew(), depth + 1);
        StringUtil.toString(sb, getClusterCookie(), depth + 1);
        return sb;
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS
        = CollectionUtil.finalCollection(new ValidationItem[]{
            HasMaxClockSkew.ATTR_DEF_MAX_CLOCK_SKEW,
            CFGClusterCookie.ZERO_OR_ONE});

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> messages) {
        messages = super.getValidationItems(messages);
        if (null != messages) {
            messages.addAll(VALIDATION_DEFINITIONS);
        }
        return messages;
    }

    @Override
    public void validate(ValidationMessages messages) {
        // Opens a nested context so messages from super, the cookie and the information note are
        // grouped under this element.
        try(final ValidationMessages nested = messages.pushContext(this)){
            super.validate(nested);
            // A disabled cookie is reported as information only, not as an error.
            if(!getClusterCookie().isEnabled()){
                nested.addInformation("No clustering is enabled.");
            }
            validate(nested, getClusterCookie());
        }
    }

    /**
     * Checks only the cookie's references against the callback; the skew value takes no part.
     */
    public void validate(ReferenceResolver callback, ValidationMessages messages) {
        try(final ValidationMessages nested = messages.pushContext(this)){
            ReferenceUtil.validate(callback, nested, getClusterCookie());
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two values equals compares, so equal objects get equal hash codes.
        int hc = super.hashCode();
        hc = HashCodeUtil.hash(hc, getMaxClockSkewValue());
        hc = HashCodeUtil.hash(hc, getClusterCookie());
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (super.equals(obj) && obj instanceof CFGCluster) {
            return (getMaxClockSkewValue().equals(((CFGCluster) obj).getMaxClockSkewValue()))
                && ObjectUtil.areReferencesEqual(getClusterCookie(), ((CFGCluster) obj).getClusterCookie());
        } else {
            return false;
        }
    }
}
