// Stand-in for the host studio's Property (org.talend.core.model.properties): the identity and label of a repository item.
package org.talend.core.model.properties;

import java.util.Date;

import org.eclipse.emf.ecore.EObject;

public interface Property extends EObject {

    String getId();

    void setId(String value);

    String getLabel();

    void setLabel(String value);

    String getDisplayName();

    void setDisplayName(String value);

    String getVersion();

    void setVersion(String value);

    String getStatusCode();

    void setStatusCode(String value);

    Date getModificationDate();

    void setModificationDate(Date value);

    User getAuthor();

    void setAuthor(User value);

    Item getItem();

    void setItem(Item value);

    InformationLevel getMaxInformationLevel();

    void setMaxInformationLevel(InformationLevel value);
}
