/*
 * Fixes the ConfigXmlIdCollection namespace to the CFGO namespace, so subclasses give only a name
 * or initial items. Items must carry an id, as the HasId bound requires.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.xml.w3c.ConfigXmlCollection;
import internal.atlaslite.jcce.xml.w3c.ConfigXmlIdCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A {@link ConfigXmlIdCollection} with the namespace specialized and constructor names removed.
 */
public abstract class CFGXmlIdCollection<T extends XMLBase & HasId> extends ConfigXmlIdCollection<T> {
	protected CFGXmlIdCollection(
			String name) {
		this(null /* newItems */, name);
	}

	protected CFGXmlIdCollection(
			Collection<? extends T> newItems,
			String name) {
		super(newItems, name, CFGOConstants.CFGO_NS);
	}

	protected CFGXmlIdCollection(
			CFGXmlIdCollection<? extends T> other) {
		// The cast makes the call use the ConfigXmlCollection copy-constructor overload of the
		// parent class.
		super((ConfigXmlCollection<? extends T>) other);
	}

	protected CFGXmlIdCollection(
			Element element) {
		super(element);
	}
}
