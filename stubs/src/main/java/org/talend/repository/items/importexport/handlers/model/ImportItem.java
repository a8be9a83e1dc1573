// Stand-in for the host studio's ImportItem (org.talend.repository.items.importexport.handlers.model): one file
// of an import, with its property, project and errors.
package org.talend.repository.items.importexport.handlers.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;

/**
 * Holds one import file's path, property, project and error list; the item path, item and label
 * are derived from the path or property and are null while those are null.
 */
public class ImportItem {

    private final IPath path;

    private Property property;

    private Project itemProject;

    private final List<String> errors = new ArrayList<>();

    public ImportItem(IPath path) {
        this.path = path;
    }

    public IPath getPath() {
        return path;
    }

    /** The path of the file in the import, as text. */
    public String getItemPath() {
        return path == null ? null : path.toPortableString();
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public Item getItem() {
        return property == null ? null : property.getItem();
    }

    public String getLabel() {
        return property == null ? null : property.getLabel();
    }

    public Project getItemProject() {
        return itemProject;
    }

    public void setItemProject(Project itemProject) {
        this.itemProject = itemProject;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }
}
