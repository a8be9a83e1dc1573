package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Implemented by all classes that can be pretty printed.
 */
public interface IsPrintable extends HasUniqueID {

    /**
     * Appends this object's description to the visitor, using the visitor's current pad for
     * indentation.
     */
    void print(PrintingVisitor pv);

}
