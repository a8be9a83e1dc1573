// Stand-in for the host studio's FileItemImpl (org.talend.core.model.properties.impl): the base of the plug-ins'
// file items.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.PropertiesPackage;

public abstract class FileItemImpl extends ItemImpl implements FileItem {

    protected FileItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getFileItem();
    }

    /**
     * The studio's generated class keeps name, extension and content in fields; this stub goes
     * through eGet and eSet.
     */
    @Override
    public String getName() {
        return (String) get("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public String getExtension() {
        return (String) get("extension");
    }

    @Override
    public void setExtension(String value) {
        set("extension", value);
    }

    @Override
    public ByteArray getContent() {
        return (ByteArray) get("content");
    }

    @Override
    public void setContent(ByteArray value) {
        set("content", value);
    }
}
