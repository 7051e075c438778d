package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAccessSettings;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;

import org.w3c.dom.Element;

/**
 * An access settings definition for a WS-Fed resource.
 */
public abstract class CFGWsFedAccessSettings<T extends CFGWsFedAccessSettings<T>>
		extends CFGAccessSettings<T,CFGAttribute>
{

	/**
	 * Subclasses supply the protocol id that is passed on to the base.
	 */
	protected CFGWsFedAccessSettings(String protocolId) {
		super(protocolId);
	}

	protected CFGWsFedAccessSettings(CFGWsFedAccessSettings<T> other) {
		super(other);
	}

	protected CFGWsFedAccessSettings(Element fromElement) {
		super(fromElement);
	}

	/**
	 * Retrieves a copy of the template object for this access settings.
	 *
	 * @return always null.
	 */
	@Override
	public T cloneTemplate() {
		// WS-Fed access settings have no template object, so callers must expect null.
		return null;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Protocol-specific methods
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected XMLBaseFactory<CFGAttribute> getAttrFactory() {
		// The attribute type is fixed to the plain CFGAttribute for all WS-Fed settings.
		return CFGAttribute.getFactory();
	}

	/**
	 * Creates the plain attribute type, matching getAttrFactory.
	 */
	@Override
	protected CFGAttribute newAttribute(String name) {
		return new CFGAttribute(name);
	}
}
