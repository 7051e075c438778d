package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.util.StringUtil;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormat;

public class SAMLIdFormatValidator
	implements CFGIdFormat.HasIdFormatValidator
{

	/**
	 * SAML1 format validator.
	 */
	public final static CFGIdFormat.HasIdFormatValidator INSTANCE = new SAMLIdFormatValidator();

	public SAMLIdFormatValidator() {
	}

	/**
	 * Verify a format type is valid.
	 *
	 * @param format format to test.
	 * @return true if valid, otherwise false.
	 */
	@Override
	public boolean isValidFormat(String format) {
		// An exact format name is accepted first. Otherwise the value passes only if it is an
		// alias mapping to a defined format name.
		if (SAMLConstants.VALID_NAME_FORMATS.contains(format))
			return true;

		// could be an alias
		return StringUtil.isDefined(SAMLConstants.ALIAS_TO_NAME_FORMAT.get(format));
	}
}
