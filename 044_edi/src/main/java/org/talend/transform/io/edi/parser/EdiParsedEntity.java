/*
 * Records where a parsed entity starts and ends by building a new EdiLocatorImpl from the given
 * locator at construction and at end; the end location stays null until end is called.
 */
package org.talend.transform.io.edi.parser;

public class EdiParsedEntity {
    
    private EdiLocator _startLocation;
    private EdiLocator _endLocation;
    
    public EdiParsedEntity(EdiLocator locator) {
        _startLocation = new EdiLocatorImpl(locator);
    }
    
    public void end(EdiLocator locator) {
        _endLocation = new EdiLocatorImpl(locator);
    }
    
    public EdiLocator getStartLocation() {
        return _startLocation;
    }
    
    public EdiLocator getEndLocation() {
        return _endLocation;
    }
}
