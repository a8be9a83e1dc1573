/*
 * Implements the message-specific flag on top of CommonBase for Composite and Element, returning
 * self() from the setter like the other shared setters.
 */
package org.talend.transform.parser.edifact.specs.model;

public abstract class CompositeOrElementBase<T extends CompositeOrElementBase<T>> extends CommonBase<T>
        implements CompositeOrElement<T> {

    private boolean _msgSpecific;

    @Override
    public boolean isMsgSpecific() {
        return _msgSpecific;
    }

    @Override
    public T setMsgSpecific(boolean msgSpecific) {
        _msgSpecific = msgSpecific;
        return self();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(super.toString());
        // The flag is printed only when true, so the default false adds nothing to toString.
        if (_msgSpecific) {
            result.append(", msgSpecific=").append(_msgSpecific);
        }
        return result.toString();
    }

}
