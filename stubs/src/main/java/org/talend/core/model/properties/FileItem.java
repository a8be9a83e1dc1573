// Stand-in for the host studio's FileItem (org.talend.core.model.properties): an item whose content is a file.
package org.talend.core.model.properties;

public interface FileItem extends Item {

    String getName();

    void setName(String value);

    String getExtension();

    void setExtension(String value);

    ByteArray getContent();

    void setContent(ByteArray value);
}
