/*
 * Builds a tree of named folders, each holding sub-folders and structures keyed by name in sorted
 * maps. A child folder adds itself to its parent while it is being constructed, so the tree is
 * complete as soon as the factory returns, and duplicate names under one parent are refused.
 * getPath walks up the parent chain, while print walks down through sub-folders and structures.
 */
package org.talend.transform.parser.model;

import java.util.Map;
import java.util.TreeMap;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Encloses {@link ModelStructure}s.
 *
 */
public class ModelFolder extends ModelIdentifiable implements IsVisitable, IsPrintable {

    private final String name;
    private final ModelFolder parentFolder;
    /**
     * TreeMap keeps both maps sorted by name, which fixes the order in which print lists them.
     */
    private final Map<String, ModelFolder> subFolders = new TreeMap<>();
    private final Map<String, ModelStructure> structures = new TreeMap<>();
    
    protected ModelFolder(ModelFactory modelFactory, long uniqueId, String name) {
        this(modelFactory, uniqueId, name, null);
    }
    
    protected ModelFolder(ModelFactory modelFactory, long uniqueId, String name, ModelFolder parentFolder) {
        super(modelFactory, uniqueId);
        if (name == null) throw new NullPointerException("name");
        this.name = name;
        this.parentFolder = parentFolder;
        if (parentFolder != null) {
            // A second folder with the same name under one parent throws IllegalArgumentException
            // before anything is registered; a root folder has no parent, so no check is made for
            // it.
            if (parentFolder.getSubFolders().get(name) != null) {
                throw new IllegalArgumentException(
                        "Folder " + parentFolder.getName() + " already contains a sub folder named " + name);
            }
            parentFolder.getSubFolders().put(name, this);
        }
    }

    public String getPath() {
        // Recursive: a root named a gives /a, and its child b gives /a/b.
        return (parentFolder == null ? "" : parentFolder.getPath()) + "/" + name;
    }
    
    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        pv.append(getName()+":\n");
        // The indent rises after the name line, so every entry below it, including nested folders
        // visited recursively, sits one level deeper.
        pv.increaseIndent();
        String pad = pv.getPad();
        if (getParentFolder() != null) {
            pv.append(pad + "parentFolder: " + getParentFolder().getName()+"\n");
        }
        if (!getSubFolders().isEmpty()) {
            pv.append(pad + "subFolders:\n");
            for (Map.Entry<String, ModelFolder> subFolder : getSubFolders().entrySet()) {
                pv.append(pad + "- ");
                pv.visit(subFolder.getValue());
            }
        }
        if (!getStructures().isEmpty()) {
            pv.append(pad + "structures:\n");
            for (Map.Entry<String, ModelStructure> structure : getStructures().entrySet()) {
                pv.append(pad + "- ");
                structure.getValue().accept(pv);
            }
        }
        pv.decreaseIndent();
    }
    
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public String getName() {
        return name;
    }

    public ModelFolder getParentFolder() {
        return parentFolder;
    }

    public Map<String, ModelFolder> getSubFolders() {
        return subFolders;
    }

    public Map<String, ModelStructure> getStructures() {
        return structures;
    }
}
