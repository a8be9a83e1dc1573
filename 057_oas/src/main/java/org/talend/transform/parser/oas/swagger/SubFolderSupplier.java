/*
 * Supplies a named subfolder of the folder given by a parent supplier. It looks the subfolder up
 * by name and asks the parent folder's factory for a new one when none exists. Nothing is cached,
 * so each get asks the parent supplier again.
 */
package org.talend.transform.parser.oas.swagger;

import java.util.function.Supplier;

import org.talend.transform.parser.model.ModelFolder;

public class SubFolderSupplier implements Supplier<ModelFolder> {

    private final Supplier<ModelFolder> _parentFolderSupplier;

    private final String _folderName;

    public SubFolderSupplier(Supplier<ModelFolder> parentFolderSupplier, String folderName) {
        _parentFolderSupplier = parentFolderSupplier;
        _folderName = folderName;
    }

    @Override
    public ModelFolder get() {
        return getOrCreateSubFolder(_parentFolderSupplier.get(), _folderName);
    }

    public ModelFolder getOrCreateSubFolder(ModelFolder folder, String subFolderName) {
        ModelFolder subFolder = folder.getSubFolders().get(subFolderName);
        if (subFolder == null) {
            subFolder = folder.getModelFactory().aFolder(subFolderName, folder);
        }
        return subFolder;
    }
}
