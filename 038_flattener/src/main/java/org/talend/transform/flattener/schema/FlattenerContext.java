/*
 * Holds the flattener's current MaxOccursContext and a flag marking attribute processing.
 * startMaxOccursRootContext must run first, since every other context call dereferences the
 * current context; start and end calls then move that reference down and back up the linked chain.
 */
package org.talend.transform.flattener.schema;

public class FlattenerContext {

    private MaxOccursContext _maxOccursContext;

    private boolean _attributesContext = false;

    public FlattenerContext() {

    }

    public MaxOccursContext startMaxOccursRootContext(String rootName) {
        _maxOccursContext = new MaxOccursContext(rootName);
        return _maxOccursContext;
    }

    public MaxOccursContext startMaxOccursContext(String path) {
        _maxOccursContext = _maxOccursContext.start(path);
        return _maxOccursContext;
    }

    public void enterPivotNode(String path) {
        _maxOccursContext.addParentInPivot(path);
    }

    public void exitPivotNode(String path) {
        _maxOccursContext.removeParentInPivot(path);
    }

    public MaxOccursContext getMaxOccursContext() {
        return _maxOccursContext;
    }

    public void setMaxOccursIndex(int index) {
        _maxOccursContext.setIndex(index);
    }

    /**
     * The path must equal the current context's source path, so start and end calls pair like
     * nested brackets; the returned parent becomes the current context again.
     */
    public MaxOccursContext endMaxOccursContext(String path) {
        _maxOccursContext = _maxOccursContext.end(path);
        return _maxOccursContext;
    }

    public void startAttributesContext() {
        _attributesContext = true;
    }

    public boolean isAttributesContext() {
        return _attributesContext;
    }

    public void endAttributesContext() {
        _attributesContext = false;
    }

}
