/*
 * Concrete display link bound to the "DisplayLink" tag in the CFGO namespace, with its state held
 * in CFGDisplayLinkBase. Instances come from the public constructors or from an Element through
 * the CFGFactoryBase factory, which calls the private constructor. duplicate copies through the
 * copy constructor.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public class CFGDisplayLink extends CFGDisplayLinkBase {
	private static final String ELEMENT_DISPLAYLINK = "DisplayLink";

	/**
	 * Child definition for DisplayLink elements, declared with ZEROORMORE cardinality.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(ELEMENT_DISPLAYLINK, CFGOConstants.CFGO_NS,
			Cardinality.ZEROORMORE);

	private static final XMLBaseFactory<CFGDisplayLink> FACTORY = new CFGFactoryBase<CFGDisplayLink>(ELEMENT_DISPLAYLINK) {
		@SuppressWarnings("synthetic-access")
		public CFGDisplayLink newInstance(Element displayLinkElement) {
			return new CFGDisplayLink(displayLinkElement);
		}
	};

	public static XMLBaseFactory<CFGDisplayLink> getFactory() {
		return FACTORY;
	}

	public CFGDisplayLink(String ai_id, LinkTarget ai_linkTarget, String ai_label) {
		super(ai_id, ai_linkTarget, ai_label, ELEMENT_DISPLAYLINK);
	}

	public CFGDisplayLink(CFGDisplayLink ai_other) {
		super(ai_other);
	}

	private CFGDisplayLink(Element ai_element) {
		super(ai_element);
	}

	@Override
	public CFGDisplayLinkBase duplicate() {
		// Returns a new CFGDisplayLink built by the copy constructor, so the copy keeps the
		// concrete type and tag name.
		return new CFGDisplayLink(this);
	}
}
