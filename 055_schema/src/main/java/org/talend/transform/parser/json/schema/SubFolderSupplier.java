/*
 * On each get, supplies the subfolder of the given name under whatever folder the parent supplier
 * returns, so suppliers can be chained to reach nested folders.
 */
package org.talend.transform.parser.json.schema;

import java.util.function.Supplier;

import org.talend.transform.parser.model.ModelFolder;

public class SubFolderSupplier implements Supplier<ModelFolder> {

    private final Supplier<ModelFolder> _parentFolderSupplier;

    private final String _folderName;

    public SubFolderSupplier(Supplier<ModelFolder> parentFolderSupplier, String folderName) {
        this._parentFolderSupplier = parentFolderSupplier;
        this._folderName = folderName;
    }

    @Override
    public ModelFolder get() {
        return getOrCreateSubFolder(_parentFolderSupplier.get(), _folderName);
    }

    public ModelFolder getOrCreateSubFolder(ModelFolder folder, String subFolderName) {
        ModelFolder subFolder = folder.getSubFolders().get(subFolderName);
        // When no subfolder has that exact name, one is made through the parent's own model
        // factory, with the parent passed as its owner.
        if (subFolder == null) {
            subFolder = folder.getModelFactory().aFolder(subFolderName, folder);
        }
        return subFolder;
    }

}
