package internal.osp.oidp.configuration.datasource.spnego;

import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;

import org.w3c.dom.Element;

/**
 * SPNEGO-based data source specification.
 */
abstract public class CFGSpnegoDataSource extends CFGDataSourceBase
{
    //
    // Constructors
    //
    /**
     * Create a new, unbound support object.
     *
     * @param name the configuration name
     * @param id the configuration identifier
     * @param tagName the tag name
     */
    protected CFGSpnegoDataSource(String name, String id, String tagName) {
        // Adds no state of its own; every constructor only forwards to CFGDataSourceBase. SPNEGO
        // settings live in subclasses.
        super(name, id, tagName); }

    /**
     * Construct a shallow copy of the original.
     *
     * @param original the original to copy
     */
    protected CFGSpnegoDataSource(CFGSpnegoDataSource original) {
        // How deep the copy goes is decided by CFGDataSourceBase.
        super(original); }

    /**
     * Construct from a DOM element.
     *
     * @param element the DOM element
     */
    protected CFGSpnegoDataSource(Element element) {
        super(element); }
}
