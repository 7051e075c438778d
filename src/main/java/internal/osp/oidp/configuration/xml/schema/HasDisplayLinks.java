package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;

import java.util.Collection;

/**
 * A common interface to associate instances displayed on the People Picker with a set of
 * <code>&lt;DisplayLink&gt;</code> configurations.
 */
public interface HasDisplayLinks {
	/**
	 * Getter for collection of resource links to display or null if there are none.
	 * @return The collection of resource links to display or null if there are none
	 */
	Collection<? extends CFGDisplayLinkBase> getDisplayLinks();

	/**
	 * Convenience method to provide the filtered version of {@link #getDisplayLinks()} with only enabled instances.
	 * @return The filtered version of {@link #getDisplayLinks()} with only enabled instances
	 */
	default Collection<? extends CFGDisplayLinkBase> getEnabledDisplayLinks() {
		// Filtering runs through ConfigUtil.getEnabledInstances on every call, so the result
		// follows the current enabled flags and nothing is cached. Implementers only need to
		// provide getDisplayLinks. That method is documented to return null when there are no
		// links, so how that null is handled depends on ConfigUtil.getEnabledInstances.
		return ConfigUtil.getEnabledInstances(getDisplayLinks());
	}

	/**
	 * Setter for the collection of resource links to display.
	 * @param value
	 *            The collection of resource links to display or null to remove them
	 */
	void setDisplayLinks(
		Collection<? extends CFGDisplayLinkBase> value);

	/**
	 * Add another display link to the <code>DisplayLinkList</code>.
	 * @param displayLink
	 *            The {@link CFGDisplayLinkBase} to add
	 * @throws IllegalArgumentException
	 *             If the ID of the supplied item is not unique within the collection
	 */
	void addDisplayLink(CFGDisplayLinkBase displayLink);

	/**
	 * Removes an existing {@link CFGDisplayLinkBase} from the <code>&lt;DisplayLink&gt;</code> collection.
	 * @param id
	 *            The ID of the display link to remove
	 * @return The instance that was removed or null if none matched
	 */
	CFGDisplayLinkBase removeDisplayLink(String id);

	/**
	 * Removes an existing {@link CFGDisplayLinkBase} from the <code>&lt;DisplayLink&gt;</code> collection.
	 * @param displayLink
	 *            The instance whose ID will be used to match for removal
	 * @return The instance that was removed or null if none matched
	 */
	CFGDisplayLinkBase removeDisplayLink(CFGDisplayLinkBase displayLink);

	/**
	 * Replaces an existing {@link CFGDisplayLinkBase} in the <code>&lt;DisplayLink&gt;</code> collection with the
	 * supplied version using ID-based matching to locate the actual instance being replaced.
	 * @param newItem
	 *            The new/replacement {@link CFGDisplayLinkBase} instance
	 * @return The item replaced or null if no match was found
	 */
	CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase newItem);

	/**
	 * Replaces an existing {@link CFGDisplayLinkBase} in the <code>&lt;DisplayLink&gt;</code> collection with the
	 * supplied version.
	 * @param oldItem
	 *            The specific {@link CFGDisplayLinkBase} instance to match for replacement
	 * @param newItem
	 *            The new/replacement {@link CFGDisplayLinkBase} instance
	 * @return The item replaced or null if no match was found
	 */
	CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase oldItem, CFGDisplayLinkBase newItem);
}
