/*
 * Base for collections of id-keyed XML entries in the CFGO namespace. It fixes that namespace for
 * every collection it builds and passes the other arguments to ConfigHasIdXmlCollection unchanged.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigHasIdXmlCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Element;

abstract
class CFGHasIdXmlCollection<T extends XMLBase>
extends ConfigHasIdXmlCollection<T>
{
    protected CFGHasIdXmlCollection(String name, String singular, String tagName)
    {
        this(name, singular, null, tagName);
    }

    protected CFGHasIdXmlCollection(String name, String singular, Collection<? extends T> collection, String tagName)
    {
        // The raw cast drops the element type before the collection is handed to the superclass
        // constructor.
        super(name, singular, (Collection) collection, tagName, CFGOConstants.CFGO_NS);
    }

    protected CFGHasIdXmlCollection(CFGHasIdXmlCollection<? extends T> collection)
    {
        super((ConfigHasIdXmlCollection) collection);
    }

    protected CFGHasIdXmlCollection(Element elem)
    {
        super(elem);
    }
}
