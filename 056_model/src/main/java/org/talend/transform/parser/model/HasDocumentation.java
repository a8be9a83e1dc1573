package org.talend.transform.parser.model;

/**
 * This interface is used by all model items to be documented.
 */
public interface HasDocumentation {

    /**
     * The documentation can be a simple text.
     */
    String getDoc();
}
