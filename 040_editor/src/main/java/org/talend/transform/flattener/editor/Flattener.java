/*
 * Turns an Avro input schema and a flattening model into flattened output structures saved in the
 * project, using either a single-output or a multi-output Avro flattener, chosen once from the
 * context. The expected order is: configure names, path and representation through the setters;
 * call buildFlattenedModel, which builds the flattened model and stores output schemas in the
 * shared FlattenerContext; then call createOutputStructure, which translates each schema into a
 * struct, attaches representations and saves it. Multi-output mode also builds a wrapper structure
 * over the sub-structures collected in outputStructures. Progress and cancellation flow through a
 * ProgressMonitor, and a cancelled run yields null structures. Subclasses supply the flattening
 * map creation.
 */
package org.talend.transform.flattener.editor;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.rep.StructWriterErrorReportImpl;
import com.valtano.transform.rep.avro.AvroSchemaTranslator;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StructFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.CustomPropertyFilter;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.schema.AvroFlattener;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiAvroFlattener;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants;

public abstract class Flattener<T> {

    private static final Logger _log = LoggerFactory.getLogger(Flattener.class);

    private static final String EMPTY_STR = "";

    protected static final String PATH_SEP = "/";

    protected static final String XML_EXTENSION = ".xml";

    protected static final String STRUCT_FOLDER_NAME = "Structures";

    protected RuntimeEngineInternal runtime;

    protected IProject project;

    private TreeActionComposite action;

    private AvroFlattener monoFlattener;

    private MultiAvroFlattener multiFlattener;

    protected FlattenerContext context;

    /**
     * Must be set through setOutputFolderPath before any store path is computed, because
     * getStorePath calls isEmpty on it.
     */
    private String outputFolderPath;

    /**
     * Filled in the same order as the flattened outputs' indices; the wrapper's name provider
     * depends on that order to map each structure back to its output.
     */
    protected List<StructNode> outputStructures = new ArrayList<>();

    protected SchemaExternalConstants.Representation outputRepresentation;

    public Flattener(FlattenerContext context, RuntimeEngineInternal runtime, IProject project, TreeActionComposite action) {
        this.context = context;
        this.runtime = runtime;
        this.project = project;
        this.action = action;
        // Exactly one of monoFlattener and multiFlattener is non-null from here on, and every
        // later method branches on which one it is.
        if (context.isMultiOutputEnabled()) {
            multiFlattener = new MultiAvroFlattener(context.getInputSchema(), context.getModel());
            multiFlattener.setReduceColumnNames(context.isReducedColumnNames());
            if (context.isColumnNameLimitEnabled()) {
                multiFlattener.setColumnNameMaxLength(context.getColumnNameMaxLength());
            }
        } else {
            monoFlattener = new AvroFlattener();
            monoFlattener.setReduceColumnNames(context.isReducedColumnNames());
            if (context.isColumnNameLimitEnabled()) {
                monoFlattener.setColumnNameMaxLength(context.getColumnNameMaxLength());
            }
        }
        initCustomPropFilter();
    }

    private void initCustomPropFilter() {
        // a simple property filter implementation
        CustomPropertyFilter customerPropFilter = new CustomPropertyFilterImpl();
        if (monoFlattener != null) {
            monoFlattener.addCustomPropFilter(customerPropFilter);
        } else {
            multiFlattener.addCustomPropFilter(customerPropFilter);
        }
    }

    /**
     * In multi-output mode, writes a separate store path into each output's custom properties, one
     * per output index; in single-output mode, it writes one path for the output structure.
     */
    public void setOutputFolderPath(String outputFolderPath) {
        this.outputFolderPath = outputFolderPath;
        // update the structure path into Avro custom properties
        if (monoFlattener == null) {
            for (int i = 0; i < multiFlattener.getMultiOutputModel().getNumberOfOutputs(); i++) {
                multiFlattener.updateCustomProp(i, "talend.store.path", getStorePath(context.getSubStructureName(i)));
            }
        } else {
            monoFlattener.updateCustomProp("talend.store.path", getStorePath(context.getOutputStructureName()));
        }
    }

    /**
     * Joins folder and name with a slash only when the folder is non-empty; for example,
     * "out/flat" and "Orders" give "out/flat/Orders", while "" and "Orders" give "Orders".
     */
    protected String getStorePath(String structName) {
        return new StringBuilder(outputFolderPath.isEmpty() ? EMPTY_STR : outputFolderPath + PATH_SEP).append(structName)
                .toString();
    }

    private void updateCustomProp(String propname, String prop) {
        if (monoFlattener != null) {
            monoFlattener.updateCustomProp(propname, prop);
        } else {
            multiFlattener.updateCustomProp(propname, prop);
        }
    }

    /**
     * Besides keeping the representation for translation and for the MAP default, this records its
     * enum name as a custom property on whichever flattener is active.
     */
    public void setOutputRepresentation(SchemaExternalConstants.Representation representation) {
        this.outputRepresentation = representation;
        updateCustomProp("talend.default.rep", representation.name());
    }

    public void setFlattenedModelName(String name) {
        if (monoFlattener != null) {
            monoFlattener.setFSMName(name);
        } else {
            multiFlattener.setMultiFSMName(name);
        }
    }

    /**
     * Has no effect in single-output mode.
     */
    public void setFlattenedOutputName(String name) {
        if (multiFlattener != null) {
            multiFlattener.setFlattenedOutputName(name);
        }
    }

    /**
     * In single-output mode, it builds the flattened model and then the output schema, which is
     * stored in the context for createSingleOutputStructure to read; if cancelled, the model is
     * still returned, but no schema is set. In multi-output mode, the arguments must be the very
     * same instances (by reference) that were given to the constructor through the context.
     */
    public FlattenedModel buildFlattenedModel(Schema schema, FlatteningModel model, ProgressMonitor monitor) {
        if (monoFlattener != null) {
            RepeatableElementModel rem = null;
            // for multi-output, utilize the main repeatable model
            if (model instanceof MultiOutputModel) {
                // The single-output flattener accepts only a repeatable-element model, so a
                // multi-output model is reduced to its main model.
                rem = ((MultiOutputModel) model).getMainModel();
            } else {
                rem = (RepeatableElementModel) model;
            }
            FlattenedSchemaModel fsm = monoFlattener.buildFSM(schema, monitor, rem);
            Schema outputSchema = null;
            if (!monitor.isCanceled()) {
                outputSchema = monoFlattener.buildSchema(fsm, monitor.newChild(1));
                // update context
                context.setOutputSchema(outputSchema);
            }
            return fsm;
        } else {
            if (multiFlattener.getSchema() == schema && multiFlattener.getMultiOutputModel() == model) {
                return multiFlattener.buildMultiFSM(monitor);
            } else {
                throw new IllegalArgumentException(Messages.getMessage("Flattener_MultiOutputModelBuild_error"));
            }
        }
    }

    /**
     * The cast must match the mode: buildFlattenedModel returns a FlattenedSchemaModel in
     * single-output mode and, in multi-output mode, the result of buildMultiFSM, which this branch
     * casts to MultiFlattenedSchemaModel.
     */
    public StructNode createOutputStructure(FlattenedModel flattenedModel, ProgressMonitor monitor) {
        if (monoFlattener != null) {
            return createSingleOutputStructure((FlattenedSchemaModel) flattenedModel, monitor);
        } else {
            return createMultiOutputStructures((MultiFlattenedSchemaModel) flattenedModel, monitor);
        }
    }

    private StructNode createSingleOutputStructure(FlattenedSchemaModel fsm, ProgressMonitor monitor) {
        // translate Avro schema into Struct Model
        if (!monitor.isCanceled()) {
            // Uses the total generated column count as the progress size, because only one output
            // exists here.
            long columCount = context.getGeneratedColumns().getTotalNbrOfGeneratedColumns();
            translateAvroSchema(context.getOutputSchema(), columCount, monitor);
        }
        // Checked again because translation may have been cancelled; a cancelled run returns null
        // without saving anything.
        if (!monitor.isCanceled()) {
            // create output structure
            String outputStructPath = new StringBuilder(getStorePath(context.getOutputStructureName())).append(XML_EXTENSION)
                    .toString();
            StructNode outputStruct = createStructure(outputStructPath, fsm, monitor);
            // refresh folder to let the new created file appear immediately on the UI
            FlatteningMapUtils.refreshStructFolder(project);
            return outputStruct;
        }
        return null;
    }

    protected StructNode createMultiOutputStructures(MultiFlattenedSchemaModel flattenedModel, ProgressMonitor monitor) {
        createSubStructures(flattenedModel, monitor);
        if (monitor.isCanceled()) {
            return null;
        }
        // Reached only when every sub-structure loop finished without cancellation; the wrapper
        // references all structures gathered in outputStructures.
        StructNode wrapperOutputStruct = createWrapperStructure(flattenedModel, monitor);
        // refresh folder to let the new created file appear immediately on the UI
        FlatteningMapUtils.refreshStructFolder(project);
        return wrapperOutputStruct;
    }

    /**
     * For each output index: record its schema in the context, stop if cancelled, translate the
     * schema, then create and save its structure. An output whose structure is skipped because of
     * cancellation is not added to outputStructures.
     */
    private void createSubStructures(MultiFlattenedSchemaModel mfsm, ProgressMonitor monitor) {
        for (int index = 0; index < mfsm.getNumberOfOutputs(); index++) {
            MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput = mfsm.getFlattenedOutput(index);
            Schema outputSchema = flattenedOutput.getSchema();
            // update context for each flattened output schema
            context.addMultiOutputSchema(outputSchema);
            // The schema was already added to the context, so on cancellation the context can hold
            // one more schema than there are created structures.
            if (monitor.isCanceled()) {
                return;
            }
            // Progress for each output is sized by that output's own generated column count,
            // unlike the single-output path.
            long columCount = context.getGeneratedColumns().getGeneratedColumnsInfoForOutput(index)
                    .getGeneratedColumnNumber();
            // translate Avro schema into Struct Model
            translateAvroSchema(outputSchema, columCount, monitor);
            if (!monitor.isCanceled()) {
                // create sub structures
                String outputStructPath = new StringBuilder(getStorePath(context.getSubStructureName(index))).append(XML_EXTENSION)
                        .toString();
                StructNode outputStruct = createStructure(outputStructPath, flattenedOutput.getFsm(), monitor);
                outputStructures.add(outputStruct);
            }
        }
    }

    protected StructNode createWrapperStructure(MultiFlattenedSchemaModel flattenedModel, ProgressMonitor monitor) {
        String outputStructPath = getStorePath(context.getOutputStructureName());
        // Strips one leading slash so the wrapper path is project-relative; for example, folder
        // "/out" and name "All" give "/out/All", which becomes "out/All".
        outputStructPath = outputStructPath.startsWith(PATH_SEP) ? outputStructPath.substring(1) : outputStructPath;

        StructNode structWrapper = StructFactory.createStructWrapper(project, runtime, outputStructPath, outputStructures,
                new StructFactory.StructNameProvider() {

                    @Override
                    public String getName(StructNode structure) {
                        // Relies on outputStructures order matching the flattened output indices,
                        // so the wrapper's entry names come from the corresponding flattened
                        // output.
                        int index = outputStructures.indexOf(structure);
                        MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput = flattenedModel.getFlattenedOutput(index);
                        return flattenedOutput.getName();
                    }

                    @Override
                    public String getDescription(StructNode structure) {
                        return null;
                    }

                });

        structWrapper.addRep(178, action);
        // Must run before uiSave, so the MAP default and its extra representation are part of the
        // saved wrapper.
        updateStructDefaultRep(structWrapper);
        // save struct wrapper on ui
        structWrapper.uiSave();
        return structWrapper;
    }

    /**
     * Only the MAP representation changes anything; for any other value, the structure keeps its
     * existing default.
     */
    private void updateStructDefaultRep(StructNode structNode) {
        // set MAP as default representation if needed
        if (outputRepresentation == SchemaExternalConstants.Representation.MAP) {
            structNode.setDefaultRep(structNode.getRepByName("Map"));
            structNode.addRep(183, action);
        }
    }

    /**
     * Expects the struct file at the path to exist after translation, since the result of
     * findStruct is used directly. Representations are added and adjusted first, and uiSave runs
     * last so that every change is persisted.
     */
    private StructNode createStructure(String outputStructPath, FlattenedSchemaModel fsm, ProgressMonitor monitor) {
        // create output structure
        monitor.subTask(Messages.getMessage("NewFlatteningMapWizard_SavingFlattenedStructure", context.getOutputStructureName()));
        StructNode outputStruct = runtime.findStruct(project, outputStructPath);
        outputStruct.addRep(178, action);
        // set MAP as default representation if needed
        updateStructDefaultRep(outputStruct);
        // adjust rowElement of the Avro representation if present
        updateAvroRepIfNeeded(outputStruct, fsm);
        // save flattened structure on UI
        outputStruct.uiSave();
        return outputStruct;
    }

    private void updateAvroRepIfNeeded(StructNode outputStruct, FlattenedSchemaModel fsm) {
        RepNode avroRep = outputStruct.getRepByType(179);
        if (avroRep != null) {
            // The row element path is the root name and row name joined by a slash; for example,
            // root "Root" and row "Row" give "Root/Row".
            String rowElemPath = new StringBuilder(fsm.getRootName()).append(PATH_SEP).append(fsm.getRowName()).toString();
            ElemNode rowElem = outputStruct.findElem(rowElemPath);
            avroRep.setRowElem(rowElem);
        }
    }

    /**
     * Each call uses a new status and listener, so the progress counter restarts at zero for every
     * schema translated. An IOException is logged and rethrown unchecked, which aborts the rest of
     * the structure creation.
     */
    private void translateAvroSchema(Schema outputSchema, long columCount, ProgressMonitor monitor) {
        ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);
        ProgressMonitor subMonitor = monitor.newChild(1);
        TranslateListener listener = new TranslateListener(results, columCount, subMonitor);
        try {
            translate(outputSchema, listener, subMonitor);
        } catch (IOException e) {
            _log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private void translate(Schema schema, AvroSchemaTranslator.Listener listener, ProgressMonitor monitor) throws IOException {
        // The task size always comes from the total generated column count, including when a
        // single output of a multi-output run is translated.
        monitor.beginTask(Messages.getMessage("NewFlatteningMapWizard_BuildFlattenedStructure"),
                (int) context.getGeneratedColumns().getTotalNbrOfGeneratedColumns());
        // Translated structures are written under the project's Structures folder, and
        // createStructure later looks them up under that folder.
        IContainer parentDir = project.getFolder(STRUCT_FOLDER_NAME);
        AvroSchemaTranslator translator = AvroSchemaTranslatorFactory.create(outputRepresentation, runtime, parentDir, action,
                listener, new Schema[] { schema });
        translator.translate(monitor.adapt(IProgressMonitor.class));
    }

    /**
     * Create and save the flattening map.
     */
    public abstract T createAndSaveFlatteningMap(String schemaPath, String outputName, ProgressMonitor monitor);

    public abstract T createFlatteningMap(String schemaPath, ProgressMonitor monitor);

    /**
     * Forwards translation events to the progress monitor and stops the translator when the user
     * cancels, because both callbacks return false once the monitor is cancelled.
     */
    private class TranslateListener extends StructWriterErrorReportImpl implements AvroSchemaTranslator.Listener {

        private ProgressMonitor monitor;

        private long size;

        /**
         * Counts the primitive fields visited so far; the count is only used for the progress
         * text.
         */
        private long counter = 0;

        public TranslateListener(ExecutionStatusInternal results, long size, ProgressMonitor monitor) {
            super(results);
            this.size = size;
            this.monitor = monitor;
        }

        @Override
        public boolean aboutToTranslate(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public boolean translated(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public void primitiveVisited(String name) {
            counter++;
            monitor.worked(1);
            // Refreshes the sub-task label only on every tenth primitive; for example, with size
            // 57, it shows "10/57 (name)", then "20/57 (name)", and so on, while each primitive
            // still adds one unit of work.
            if (counter % 10 == 0) {
                monitor.subTask(counter + "/" + size + " (" + name + ")");
            }
        }

    }

}
