/*
 * Selects which folder strategy XsdFolderHandlerFactory builds.
 */
package org.talend.transform.parser.xsd;

public enum XsdFolderHandlerType {
    TREE, STRING, PREFIX
}
