/*
 * Sign-in help link that falls back to fixed resource ids for its display name and title when none
 * are configured. Construction, parsing and copying all go to the display-link base, and duplicate
 * keeps the concrete type.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public class CFGSignInHelp extends CFGDisplayLinkBase
{
	private static final String TAG_NAME="SignInHelp";
	private static final String DEFAULT_RESOURCE_ID="OIDPENDUSER.50077";
	private static final String DEFAULT_TITLE_RESOURCE_ID="OIDPENDUSER.50078";

	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

	/**
	 * Builds instances from DOM elements through the private element constructor.
	 */
	private static final XMLBaseFactory<CFGSignInHelp> FACTORY = new CFGFactoryBase<CFGSignInHelp>(TAG_NAME)
	{
		@Override
		public CFGSignInHelp newInstance(Element element) { return new CFGSignInHelp(element); }
	};

	public static XMLBaseFactory<CFGSignInHelp> getFactory() { return FACTORY; }

	public CFGSignInHelp()
	{
		// Passes null for the automation id, link target and link, leaving them to the base class.
		this(null, null, null);
	}

	public CFGSignInHelp(String automationId, LinkTarget displayLinkTarget, String link)
	{
		super(automationId, displayLinkTarget, link, TAG_NAME);
	}

	/**
	 * Copy Constructor
	 */
	public CFGSignInHelp(CFGSignInHelp source)
	{
		super(source);
	}

	private CFGSignInHelp(Element element)
	{
		super(element);
	}

	@Override
	public String getDisplayNameResourceId()
	{
		// The base value is used only when StringUtil.isDefined accepts it; otherwise the fixed
		// default id is returned.
		return StringUtil.isDefined(super.getDisplayNameResourceId()) ? super.getDisplayNameResourceId() : DEFAULT_RESOURCE_ID;
	}

	@Override
	public String getTitleResourceId()
	{
		// The title follows the same fallback, with its own default id.
		return StringUtil.isDefined(super.getTitleResourceId()) ? super.getTitleResourceId() : DEFAULT_TITLE_RESOURCE_ID;
	}

	@Override
	public CFGDisplayLinkBase duplicate()
	{
		// Uses the copy constructor, so the copy is a CFGSignInHelp and not just a base link.
		return new CFGSignInHelp(this);
	}
}
