package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Implemented by all model objects that can be visited.
 */
public interface IsVisitable {

    /**
     * Dispatches the visit to the visitor.
     */
    void accept(Visitor visitor);
}
