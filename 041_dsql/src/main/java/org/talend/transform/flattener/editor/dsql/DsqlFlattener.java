/*
 * Builds a DSQL map that flattens the context's input structure into its output structure, saves
 * it into the project and opens it in the editor. createFlatteningMap first creates a map whose
 * input and output element trees come from the two structures' root elements. It then hands that
 * map to a DsqlFlatteningMapBuilder together with the context's flattened model.
 * createAndSaveFlatteningMap adds the save, a notice to any external file handler, dependency
 * registration and an asynchronous open. The inherited outputRepresentation picks "Map" or "CSV",
 * both for the builder and for the WriteURL expressions set on multi-output structures.
 */
package org.talend.transform.flattener.editor.dsql;

import com.valtano.base.TreeActionComposite;
import com.valtano.base.file.TransformFileHandlerExtensionManager;
import com.valtano.transform.editor.dsql.DsqlMapPopupMenu;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelGenerator;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dependencies.DependenciesManager;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.flattener.dsql.DsqlFlatteningMapBuilder;
import org.talend.transform.flattener.editor.Flattener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.editor.FlatteningMapException;
import org.talend.transform.flattener.editor.FlatteningMapUtils;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlFlattener extends Flattener<DSQLMap> {

    /**
     * Used only to report the names of elements whose WriteURL expression fails to parse.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DsqlFlattener.class);


    public DsqlFlattener(final FlattenerContext context, final RuntimeEngineInternal runtime, final IProject project,
            final TreeActionComposite cAction) {
        super(context, runtime, project, cAction);

    }


    @Override
    public DSQLMap createAndSaveFlatteningMap(final String mapName, final String mapPath, final ProgressMonitor monitor) {
        // The build gets a child monitor of one unit, while the save below is given the whole
        // monitor.
        final DSQLMap map = createFlatteningMap(mapName, monitor.newChild(1));

        // The file returned by the save is the one the editor opens below.
        final IFile file = saveDsqlMap(map, mapPath, monitor);

        // Open the map
        if (Display.getDefault() != null) {
            // asyncExec queues the open on the UI thread and returns at once, so the map is
            // returned before the editor has opened it, and this method can run off the UI thread.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    DsqlMapPopupMenu.openDsqlMap(file, false);
                }
            });
        }

        return map;
    }

    @Override
    public DSQLMap createFlatteningMap(final String mapName, final ProgressMonitor monitor) {
        // createDsqlMap must run first: it sets the input and output element trees that
        // generateFlatteningExpressions then works on.
        final DSQLMap map = createDsqlMap(mapName, monitor);
        generateFlatteningExpressions(map, monitor);
        return map;
    }

    /**
     * Returns the external representation name used into the output structure.
     *
     * @return the external representation name used into the output structure as {@link String}.
     */
    private String getOutputRepName() {
        // Any representation other than MAP, null included, yields "CSV"; MAP yields "Map".
        String outputRepName = "CSV";
        if (outputRepresentation == SchemaExternalConstants.Representation.MAP) {
            outputRepName = "Map";
        }
        return outputRepName;
    }

    /**********************************************************************************************/
    /*                         createFlatteningMap private methods                                */
    /**********************************************************************************************/

    private DSQLMap createDsqlMap(final String mapName, final ProgressMonitor monitor) throws FlatteningMapException {
        // Both structures must already be set on the context and backed by workspace resources,
        // since their resources and root elements are read without null checks.
        final StructNode inputStructure = context.getInputStructure();

        final StructNode outputStructure = context.getOutputStructure();

        // Paths are stored as portable strings (forward slashes), so the saved map does not depend
        // on the platform's separator.
        final DSQLMap dsqlMap = new DSQLMap().setName(mapName)
                .setInputStructurePath(inputStructure.getResource().getFullPath().toPortableString())
                .setOutputStructurePath(outputStructure.getResource().getFullPath().toPortableString());

        // Both trees are generated with this map's own factory, so the new elements belong to this
        // map's model.
        final DSQLMapElem inputMapElem = DSQLMapModelGenerator.generate(inputStructure.getRootElem(), dsqlMap.getFactory());
        final DSQLMapElem outputMapElem = DSQLMapModelGenerator.generate(outputStructure.getRootElem(), dsqlMap.getFactory());

        dsqlMap.setInputMapElem(inputMapElem).setOutputMapElem(outputMapElem);

        return dsqlMap;
    }

    private void generateFlatteningExpressions(final DSQLMap dsqlMap, final ProgressMonitor monitor) {
        final FlattenedModel flatModel = context.getFlattenedModel();
        // The builder reads representation configs from the output structure through
        // StructRepConfigProvider, e.g. the config of "CSV" or "Map".
        final DsqlFlatteningMapBuilder mapBuilder = new DsqlFlatteningMapBuilder(flatModel, dsqlMap,
                new StructRepConfigProvider(context.getOutputStructure()));

        final String outputRepName = getOutputRepName();
        if (outputRepName != null) {
            mapBuilder.setOutputRepName(outputRepName);
        }

        // The build reports to the same monitor that createFlatteningMap received.
        mapBuilder.build(monitor);
    }

    /**
     * Saves the provided <code>map</code> into <code>targetFolderPath</code>.
     *
     * @param map DSQL map to save
     * @param targetFolderPath target folder path.
     * @param monitor progress monitor.
     * @return the {@link IFile} of the created/modified file.
     */
    private IFile saveDsqlMap(final DSQLMap map, final String targetFolderPath, final ProgressMonitor monitor) {
        // The target folder is resolved from the given path under the project's map folder. A map
        // named Flattened_Orders_3 is written there as Flattened_Orders_3.dsqlmap.
        final IFolder mapFolder = FlatteningMapUtils.getMapFolder(project);
        final IFolder targetFolder = FlatteningMapUtils.getTargetFolder(mapFolder, targetFolderPath);
        final IFile file = targetFolder.getFile(map.getName() + "." + "dsqlmap");

        CommonDsqlMapUtils.save(map, file);

        // This runs after the save, so an external handler is told about the file only once it has
        // been written.
        if (TransformFileHandlerExtensionManager.getInstance().isExternal(file)) {
            TransformFileHandlerExtensionManager.getInstance().getExternalHandler(file).created(file);
        }

        // Register the new map to the related Dependencies
        final DependenciesManager dependenciesManager = DependenciesManager.getInstance();
        // Registration also follows the save and is given the saved file and the map, with an
        // empty map as the last argument.
        dependenciesManager.buildDsqlMapDependencies(file, map, Collections.emptyMap());

        return file;
    }

    @Override
    protected StructNode createMultiOutputStructures(final MultiFlattenedSchemaModel mfsm, final ProgressMonitor monitor) {
        // The base class builds the structure; this override then sets an IO expression on each
        // direct child of its root element.
        final StructNode structNode = super.createMultiOutputStructures(mfsm, monitor);

        for (final Object child : structNode.getRootElem().getChildren()) {
            // Each root child must be an ElemNode, or the cast throws ClassCastException.
            final ElemNode childElem = (ElemNode) child;

            // With a MAP representation the text is WriteURL([repName="Map"],{URL}); with any
            // other it is WriteURL([repName="CSV"],{URL}).
            final String ioExpr = "WriteURL([repName=\"" + getOutputRepName() + "\"],{URL})";
            try {
                // 5 is the IO expression slot of the element
                childElem.setExprText(5, ioExpr);
            } catch (final ExprParseException e) {
                // A parse failure is only logged and the loop goes on, so the structure is still
                // returned even if some children lack the expression.
                LOG.error("Unable to set a WriteURL on " + childElem.getName());
            }
        }

        return structNode;
    }
}
