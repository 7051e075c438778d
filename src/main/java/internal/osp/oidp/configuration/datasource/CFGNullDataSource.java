package internal.osp.oidp.configuration.datasource;

import org.w3c.dom.Element;

/**
 * Configuration entity for the 'NullDataSource' data-source
 */
public class CFGNullDataSource extends CFGDataSourceBase implements CFGDataSource
{
    //--------------------------------------------------------------------------------------------//
    // constants
    //--------------------------------------------------------------------------------------------//

    // xml node identifiers
    private static final String TAG_NAME = "NullDataSource";

    /**
     * getJavaClass returns this class name, and the base buildString prints it as "Implementation
     * class".
     */
    private static final String IMPLEMENTATION_CLASS =
       "internal.osp.oidp.service.source.NullDataSource";
    
    //--------------------------------------------------------------------------------------------//
    // construction
    //--------------------------------------------------------------------------------------------//

    /**
     * Constructor
     *
     * @param id    this configuration entity identifier
     * @param name  this configuration entity name
     */
    public CFGNullDataSource(String id, String name)
    {
        // The tag name is fixed, so every instance serializes under the NullDataSource element.
        super(id, name, TAG_NAME);
    }

    /**
     * Constructor
     *
     * @param element   the XML element
     */
    private CFGNullDataSource(Element element)
    {
        // Private, so only code inside this class can build an instance from XML. All parsing
        // happens in the base class.
        super(element);
    }

    //--------------------------------------------------------------------------------------------//
    // Entity methods
    //--------------------------------------------------------------------------------------------//

    @Override
    public String getJavaClass() 
    {
        return IMPLEMENTATION_CLASS;
    }

}
