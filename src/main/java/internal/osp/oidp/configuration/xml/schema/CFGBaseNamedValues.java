/*
 * Abstract base for this schema's named-value classes. Each constructor passes its arguments
 * unchanged to CFGOBaseNamedValues.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.osp.framework.configuration.schema.base.CFGOBaseNamedValues;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Base for all classes within this schema.
 * 
 */
public abstract class CFGBaseNamedValues
		extends CFGOBaseNamedValues {

	/**
	 * Copy constructors accept only CFGBaseNamedValues, so copies stay within this schema's
	 * named-value classes.
	 */
	protected CFGBaseNamedValues(CFGBaseNamedValues other) {
		super(other);
	}

	protected CFGBaseNamedValues(String id, String name, CFGBaseNamedValues other) {
		super(id, name, other);
	}

	protected CFGBaseNamedValues(String id, String name, String tagName, CFGBaseNamedValues other) {
		super(id, name, tagName, other);
	}

	protected CFGBaseNamedValues(Element e) {
		super(e);
	}

	protected CFGBaseNamedValues(Element e, Properties replacements) {
		super(e, replacements);
	}

	protected CFGBaseNamedValues(String id, String name, String tagName) {
		super(id, name, tagName);
	}
}
