package org.talend.transform.unflattener;

import org.apache.avro.Schema;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

/**
 * Edits apply to the output model only. Paths name nodes in that model.
 */
public interface Unflattener {
    /**
     * Position used for some api for example move copy
     * 
     */
    public static enum Position {
        /**
         * Places nodes as the target's next siblings.
         */
        AFTER,
        /**
         * Places nodes as the target's previous siblings.
         */
        BEFORE,
        /**
         * Places nodes inside the target. The shown implementation treats UPON on a field target
         * as BEFORE for move and copy. For move, any position other than UPON on the root does
         * nothing.
         */
        UPON
    }

    /**
     * Set input schema
     * 
     * @param schema
     */
    void setInputSchema(Schema schema);

    /**
     * 
     * Get the output schema
     * 
     * @return the output schema
     */
    Schema getOutputSchema();

    /**
     * Update custom properties for schema field or node
     * 
     * @param propname property name
     * @param prop string value such as string, int, etc.
     */
    void updateCustomProp(String propname, String prop);

    /**
     * Get the input model
     * 
     * @return flatten input model
     */
    UnflatteningModel getInputModel();

    /**
     * Get the output model
     * 
     * @return unflatten output model
     */
    UnflatteningModel getOutputModel();

    /**
     * Reset the model
     * 
     */
    void reset();

    /**
     * Add Group by to the target model
     * 
     * @param name
     * @param groupByKeyPath
     * @param elementPaths
     * @return groupby path in the model
     */
    String addGroupBy(String name, String groupByKeyPath, String... elementPaths);

    /**
     * Add Array to the target model
     * 
     * @param name
     * @param elementPaths
     * @return array path in the model
     */
    String addArray(String name, String... elementPaths);

    /**
     * Add Record to the target model
     * 
     * @param recordName
     * @param childPaths
     * @return record path in the model
     */
    String addRecord(String recordName, String... childPaths);

    /**
     * Move elements to next to target path
     * 
     * @param targetPath
     * @param elementPaths
     */
    void move(String targetPath, Position position, String... elementPaths);

    /**
     * Rename node
     * 
     * @param nodePath
     * @param newName
     */
    void setName(String nodePath, String newName);

    /**
     * Copy the given path to target path
     * 
     * @param targetPath
     * @param elementPaths
     */
    void copy(String targetPath, Position position, String... elementPaths);

    /**
     * Delete elements from output model
     * 
     * @param elementPaths
     */
    void delete(String... elementPaths);

    /**
     * Convert groupby/primitive array item type to record item type or the other way around
     * 
     * @param elementPath
     */
    void convertGroupbyArrayItemType(String elementPath);

    /**
     * Convert node type to the given type if it's possible
     * 
     * @param nodePath
     * @param newType
     */
    void convertNodeType(String nodePath, UnflatNode.Type newType);

    /**
     * Select group by based on the key/element
     * 
     * @param groupbyElemPath
     */
    void selectAsGroupbyElement(String groupbyElemPath);
}
