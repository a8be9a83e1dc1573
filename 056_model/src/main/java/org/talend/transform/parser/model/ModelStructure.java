package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Abstract base class of all structure.
 * <p>
 * Each structure is identified by a unique name within its folder and a full path within the model.
 *
 */
public abstract class ModelStructure extends ModelIdentifiable implements IsVisitable, IsPrintable {

    private final ModelFolder folder;
    private final String name;
    
    /**
     * The folder must not be null because the structure registers itself there at once. A
     * structure with a name already in the folder replaces the earlier one without error, unlike
     * sub folders.
     */
    public ModelStructure(ModelFactory modelFactory, long uniqueId, String name, ModelFolder folder) {
        super(modelFactory, uniqueId);
        this.name = name;
        this.folder = folder;
        folder.getStructures().put(name, this);
    }
    
    /**
     * Appends the name to the folder path. For example, folder "/a/b" and name "s" give "/a/b/s".
     */
    public String getPath() {
        return folder.getPath() + "/" + name;
    }
    
	/**
	 * @return the root row
	 */
	public abstract String getRowPath();

	@Override
	public void print(PrintingVisitor pv) {
	    pv.append(getName()+":\n");
        pv.increaseIndent();
        String pad = pv.getPad();
        pv.append(pad + "folder: "+ getFolder().getName()+"\n");
        pv.decreaseIndent();
	}

    public ModelFolder getFolder() {
        return folder;
    }
	
    public String getName() {
        return name;
    }

}
