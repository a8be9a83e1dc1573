/*
 * Lays out model folders for XSD structures: one target folder, with "Elements" and "Types"
 * subfolders under it, and below those whatever folder a subclass picks in getOrCreateFolder for
 * each element or type QName. The target folder is created on first use and kept in _targetFolder,
 * so every later call, from either the element or the type path, hangs under that same folder.
 * Subfolders are looked up by name in the parent's subfolder map and only created through the
 * factory when absent.
 */
package org.talend.transform.parser.xsd;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelFolder;

public abstract class AbstractXsdFolderStrategy implements XsdFolderStrategy {

    public static final String ELEMENTS_FOLDER_NAME = "Elements";
    public static final String TYPES_FOLDER_NAME = "Types";

    private final String _targetFolderName;
    /**
     * Set lazily by getOrCreateTargetFolder and reused for the life of this strategy instance.
     */
    private ModelFolder _targetFolder;

    public AbstractXsdFolderStrategy(final String targetFolderName) {
        _targetFolderName = targetFolderName;
    }

    @Override
    public ModelFolder getOrCreateElementFolder(final XsdModelFactory modelFactory, final QName xsdStructure) {
        return getOrCreateFolder(modelFactory, xsdStructure,
                getOrCreateTopLevelFolder(modelFactory, ELEMENTS_FOLDER_NAME));
    }

    @Override
    public ModelFolder getOrCreateTypeFolder(final XsdModelFactory modelFactory, final QName xsdStructure) {
        return getOrCreateFolder(modelFactory, xsdStructure,
                getOrCreateTopLevelFolder(modelFactory, TYPES_FOLDER_NAME));
    }

    public abstract ModelFolder getOrCreateFolder(final XsdModelFactory modelFactory, QName xsdStructure,
            final ModelFolder parentFolder);

    private ModelFolder getOrCreateTopLevelFolder(final XsdModelFactory modelFactory, final String subFolderName) {
        _targetFolder = getOrCreateTargetFolder(modelFactory);
        return getOrCreateSubFolder(modelFactory, _targetFolder, subFolderName);
    }

    public ModelFolder getOrCreateSubFolder(final XsdModelFactory modelFactory, final ModelFolder parentFolder,
            final String subFolderName) {
        // A folder already present under this name is returned as is; the factory is only asked
        // for a new one on a miss.
        ModelFolder subFolder = parentFolder.getSubFolders().get(subFolderName);
        if (subFolder == null) {
            subFolder = modelFactory.aFolder(subFolderName, parentFolder);
        }
        return subFolder;
    }

    public boolean hasNamespace(final QName xsdStructure) {
        // Both null and empty count as no namespace, e.g. a QName with namespace "" and local part
        // Foo gives false.
        if (xsdStructure.getNamespaceURI() != null && !xsdStructure.getNamespaceURI().isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public ModelFolder getOrCreateTargetFolder(final XsdModelFactory modelFactory) {
        // Only the first call creates the folder; later calls return it even when given a
        // different factory.
        if (_targetFolder == null) {
            _targetFolder = modelFactory.aFolder(_targetFolderName);
        }
        return _targetFolder;
    }

}
