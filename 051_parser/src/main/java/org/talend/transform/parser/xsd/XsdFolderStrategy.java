package org.talend.transform.parser.xsd;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelFolder;

/**
 * Decides which model folders receive the translated schema, its elements and its types, keyed by
 * QName.
 */
public interface XsdFolderStrategy {

    /**
     * Get/create the folder where we put the transformed version of the XSD
     */
    public ModelFolder getOrCreateTargetFolder(XsdModelFactory factory);

    public ModelFolder getOrCreateElementFolder(XsdModelFactory factory, QName element);

    public ModelFolder getOrCreateTypeFolder(XsdModelFactory factory, QName type);
}
