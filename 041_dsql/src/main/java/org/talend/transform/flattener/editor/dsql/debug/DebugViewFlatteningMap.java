package org.talend.transform.flattener.editor.dsql.debug;

import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.StructNode;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.editor.Flattener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * class to build and hold a DSQL or MAP flattening map.
 */
public abstract class DebugViewFlatteningMap<T> {

    // input structure
    protected StructNode inputStructure = null;
    //internal flattenerContext
    protected FlattenerContext flattenerContext = null;
    //internal flattener
    protected Flattener<T> flattener = null;

    /**
     * Initialize the internal flattener.
     *
     * @param inputStructure the source structure
     * @param flattenerContext the flatteningContext
     * @param version the version
     */
    public void initialize(final StructNode inputStructure, final FlattenerContext flattenerContext, final int version) {
        // Must be called before any other method; flattener stays null until then.
        this.inputStructure = inputStructure;
        this.flattenerContext = flattenerContext;
        // Fields are assigned first, so a subclass's createFlattener already sees the new values.
        flattener = createFlattener(inputStructure, flattenerContext, version);
    }

    /**
     * Set the output representation
     *
     * @param outputRepresentation the output representation
     */
    public void setOutputRepresentation(final SchemaExternalConstants.Representation outputRepresentation) {
        // Needs initialize first. Replaces the representation chosen by createFlattener.
        flattener.setOutputRepresentation(outputRepresentation);
    }


    /**
     * method to create the flattener.
     *
     * @param inputStructure the source structure
     * @param flattenerContext the context for the flattener
     * @param version the version
     * @return the flattener created
     */
    protected abstract Flattener<T> createFlattener(final StructNode inputStructure, final FlattenerContext flattenerContext, final int version);

    /**
     * Return true if a map has already been built, false otherwise.
     *
     * @return true if a map has already been built, false otherwise.
     */
    public abstract boolean hasBuiltMap();

    /**
     * get the map as a string
     *
     * @return map as a string
     */
    public abstract String mapAsString();

    /**
     * Create a flattening map.
     *
     * @param version map version
     * @param editorApi EditorApi.
     * @param monitor monitor to be notified of the update.
     */
    public abstract void buildMap(final int version, final EditorApi editorApi, final ProgressMonitor monitor);

    /**
     * Build a complete flattened model.
     *
     * @param inputSchema input avro schema
     * @param flatteningModel the flattening model
     * @param monitor monitor to be notified of the update.
     * @return the built model.
     */
    public abstract FlattenedModel buildFlattenedModel(final Schema inputSchema, final FlatteningModel flatteningModel, final ProgressMonitor monitor);

    /**
     * Create the output struct.
     *
     * @param flattenedModel the flattened model to base the output on.
     * @param monitor monitor to be notified of the update.
     * @return the output struct.
     */
    protected abstract StructNode createOutputStructure(final FlattenedModel flattenedModel, final ProgressMonitor monitor);

    /**
     * Get the map path for the runtime engine
     *
     * @return the map path or null if no map present
     */
    protected abstract String getMapPath();
}
