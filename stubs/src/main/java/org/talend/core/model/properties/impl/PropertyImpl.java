// Stand-in for the host studio's PropertyImpl (org.talend.core.model.properties.impl): the property of a repository item.
package org.talend.core.model.properties.impl;

import java.util.Date;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;

/**
 * Only id, label, displayName, version, statusCode, modificationDate, author and item are EMF
 * features here. The maximum information level is a plain field that starts at DEBUG, so it is not
 * saved and sends no notification, unlike the host, where it is a feature of Property.
 */
public class PropertyImpl extends PropertiesObjectImpl implements Property {

    private InformationLevel maxInformationLevel = InformationLevel.DEBUG;

    protected PropertyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return PropertiesPackage.eINSTANCE.getProperty();
    }

    @Override
    public String getId() {
        return (String) get("id");
    }

    @Override
    public void setId(String value) {
        set("id", value);
    }

    @Override
    public String getLabel() {
        return (String) get("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    @Override
    public String getDisplayName() {
        return (String) get("displayName");
    }

    @Override
    public void setDisplayName(String value) {
        set("displayName", value);
    }

    @Override
    public String getVersion() {
        return (String) get("version");
    }

    @Override
    public void setVersion(String value) {
        set("version", value);
    }

    @Override
    public String getStatusCode() {
        return (String) get("statusCode");
    }

    @Override
    public void setStatusCode(String value) {
        set("statusCode", value);
    }

    @Override
    public Date getModificationDate() {
        return (Date) get("modificationDate");
    }

    @Override
    public void setModificationDate(Date value) {
        set("modificationDate", value);
    }

    @Override
    public User getAuthor() {
        return (User) get("author");
    }

    @Override
    public void setAuthor(User value) {
        set("author", value);
    }

    @Override
    public Item getItem() {
        return (Item) get("item");
    }

    @Override
    public void setItem(Item value) {
        set("item", value);
    }

    @Override
    public InformationLevel getMaxInformationLevel() {
        return maxInformationLevel;
    }

    @Override
    public void setMaxInformationLevel(InformationLevel value) {
        this.maxInformationLevel = value;
    }
}
