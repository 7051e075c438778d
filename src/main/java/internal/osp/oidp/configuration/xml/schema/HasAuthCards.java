package internal.osp.oidp.configuration.xml.schema;

/**
 * An interface to make it possible to create additional People Picker authcard customizations.
 */
public interface HasAuthCards {
	/**
	 * Get the current People Picker authCard customizations applied.
	 *
	 * @param authCardID
	 *            The ID of the customization
	 * @return The current People Picker authCard customizations applied
	 */
	CFGAuthCard getAuthCard(String authCardID);

	/**
	 * Get all People Picker authCard customizations applied.
	 *
	 * @return The current People Picker authCard customizations applied
	 */
	Iterable<? extends CFGAuthCard> getAllAuthCards();
}
