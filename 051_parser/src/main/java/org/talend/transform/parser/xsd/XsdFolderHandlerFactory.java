/*
 * Maps a folder handler type to the folder strategy that places translated elements and types;
 * PREFIX, and any other value, get the prefix strategy, the only one given namespaces.
 */
package org.talend.transform.parser.xsd;

public class XsdFolderHandlerFactory {

    public static XsdFolderStrategy get(XsdFolderHandlerType type, String targetFolderName, XsdNamespaces namespaces) {
        switch (type) {
        case TREE:
            return new XsdNsTreeFolderStrategy(targetFolderName);
        case STRING:
            return new XsdNsStringFolderStrategy(targetFolderName);
        default:
            return new XsdNsPrefixFolderStrategy(targetFolderName, namespaces);
        }
    }

}
