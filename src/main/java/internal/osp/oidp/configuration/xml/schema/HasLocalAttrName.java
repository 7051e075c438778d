package internal.osp.oidp.configuration.xml.schema;

/**
 * An interface that can be implemented by instances that can/should expose their local naming attribute.
 */
public interface HasLocalAttrName {
	/**
	 * The local name attribute.
	 * @return A possibly-<code>null</code> string
	 */
	/*@Nullable*/ String getLocalAttrName();
}
