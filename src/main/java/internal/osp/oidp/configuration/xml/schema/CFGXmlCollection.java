/*
 * Fixes the ConfigXmlCollection namespace to the CFGO namespace, so subclasses pass only a name or
 * items. The copy and element constructors pass straight through to the parent class.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigXmlCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A {@link ConfigXmlCollection} with the namespace specialized and constructor names removed.
 */
public abstract class CFGXmlCollection<T extends XMLBase> extends ConfigXmlCollection<T> {
	protected CFGXmlCollection(
			String name) {
		// Passes null as the initial items to the two-argument constructor.
		this(null /* newItems */, name);
	}

	protected CFGXmlCollection(
			Collection<? extends T> newItems,
			String name) {
		super(newItems, name, CFGOConstants.CFGO_NS);
	}

	protected CFGXmlCollection(
			CFGXmlCollection<? extends T> other) {
		super(other);
	}

	protected CFGXmlCollection(
			Element element) {
		super(element);
	}
}
