package internal.osp.oidp.configuration.attr.transform;

/**
 * Implemented by configuration objects that carry an attribute value transformation.
 */
public interface HasAttrTransformation
{
	/**
	 * See {@link CFGAttrTransformation#isEmpty()}.
	 *
	 * @return The attribute value transformation.
	 */
	CFGAttrTransformation getAttrTransformation();
}
