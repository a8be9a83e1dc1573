/*
 * Supplies the model folder for one API path by nesting one folder per path segment under the
 * folder from a parent supplier. The base path and the path are joined, split on runs of slashes,
 * and empty segments are dropped. Each segment is rewritten to lowercase, with every character
 * that is not a letter or digit turned into an underscore. The folder is cached after the first
 * get, so later calls return the same folder without walking the levels again.
 */
package org.talend.transform.parser.oas.swagger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.talend.transform.parser.model.ModelFolder;

public class PathFolderSupplier implements Supplier<ModelFolder> {

    private final Supplier<ModelFolder> _pathsFolderSupplier;

    private final String _basePath;

    private final String _path;

    /**
     * Cached result; it stays null until get first runs with a non-null path.
     */
    private ModelFolder _pathFolder;

    public PathFolderSupplier(Supplier<ModelFolder> pathsFolderSupplier, String path) {
        this(pathsFolderSupplier, null, path);
    }

    public PathFolderSupplier(Supplier<ModelFolder> pathsFolderSupplier, String basePath,
            String path) {
        _pathsFolderSupplier = pathsFolderSupplier;
        _basePath = basePath;
        _path = path;
    }

    @Override
    public ModelFolder get() {
        if (_path == null) {
            return null;
        }
        if (_pathFolder == null) {
            // Example: base path "/v1" and path "/Pets/{id}" join to "/v1/Pets/{id}", which splits
            // into "", "v1", "Pets", "{id}" and gives the levels v1, pets, _id_.
            _pathFolder = getSubFolder(tokenize((_basePath == null ? "" : _basePath) + _path));
        }
        return _pathFolder;
    }

    private ModelFolder getSubFolder(List<String> levels) {
        ModelFolder subFolder = _pathsFolderSupplier.get();
        for (String level : levels) {
            subFolder = getSubFolder(subFolder, level);
        }
        return subFolder;
    }

    /**
     * Reuses the subfolder with this exact name when one exists; otherwise asks the folder's
     * factory for a new folder with this folder as parent.
     */
    private ModelFolder getSubFolder(ModelFolder folder, String level) {
        ModelFolder subFolder = folder.getSubFolders().get(level);
        if (subFolder == null) {
            subFolder = folder.getModelFactory().aFolder(level, folder);
        }
        return subFolder;
    }

    private List<String> tokenize(String path) {
        List<String> levels = new ArrayList<>();
        String[] tokens = path.split("/+");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            // token will only be empty when the source token begins with the delimiters (that means
            // start with empty level)
            if (!token.isEmpty()) {
                levels.add(normalize(token));
            }
        }
        return levels;
    }

    private String normalize(String s) {
        // Different segments can end up with the same name, for example "a-b" and "a.b" both
        // become "a_b".
        s = s.replaceAll("[^a-zA-Z0-9]", "_");
        return s.toLowerCase();
    }
}
