/*
 * Builds a DSQL map between an input and an output structure, saves it in the workspace and
 * returns its component-level wrapper. createMap runs the steps in a fixed order: it builds the
 * model, resolves the target file, closes any editor on it, saves with the input sample files,
 * refreshes the Maps folder, and only then looks the file up through ComponentMapProvider.
 */
package org.talend.transform.components.maps;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsqlgen.DSQLMapModelGenerator;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.transform.components.ComponentMapProvider;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DSQLMapCreator implements ComponentMapCreator {

    private static final String FROM_STATEMENT = "FROM ";

    /**
     * Full text is "FROM 1 to 1"; createPayloadLoopFragments writes it onto qualifying output
     * array elements.
     */
    private static final String FROM_ONE_TO_ONE_STATEMENT = FROM_STATEMENT + "1 to 1";

    @Override
    public ComponentDSQLMap createMap(IProject iProject, String mapPath, StructNode iStructure, RepNode iRep,
            boolean inputStructGenerated, StructNode oStructure, RepNode oRep, boolean outputStructGenerated) {
        Path path = Paths.get(mapPath);
        // The map is named after the last path segment, so "/Maps/orders/m1" yields "m1".
        String mapName = path.getFileName().toString();
        DSQLMap dsqlMap = createDsqlMap(iStructure, inputStructGenerated, oStructure, outputStructGenerated, mapName);
        IFile dsqlMapFile = CommonDsqlMapUtils.getDsqlMapFile(iProject, path);
        // Any editor open on the target file is closed before the map is saved over it.
        TDMProjectUtils.closeEditor(dsqlMapFile, false);
        DsqlMapEditorUtils.saveMap(dsqlMap, dsqlMapFile, iStructure.getInputSampleFiles());
        // The refresh happens after saving and before the provider lookup, so the workspace knows
        // about the new file when it is fetched.
        handleDsqlMapPostCreation(iProject, dsqlMapFile);
        return ComponentMapProvider.getInstance().getComponentDsqlMap(dsqlMapFile);
    }

    private static DSQLMap createDsqlMap(StructNode iStructure, boolean inputStructGenerated, StructNode oStructure,
            boolean outputStructGenerated, String mapName) {
        ElemNode inputRootElem = iStructure.getRootElem();
        ElemNode outputRootElem = oStructure.getRootElem();
        DSQLMapElem dsqlInputMapElem = DSQLMapModelGenerator.generate(inputRootElem);
        DSQLMapElem dsqlOutputMapElem = DSQLMapModelGenerator.generate(outputRootElem);
        createRootFragment(dsqlInputMapElem, dsqlOutputMapElem);
        // Loop fragments are added only when the input structure already existed and the output
        // structure was generated; every other combination keeps just the root fragment.
        if (!inputStructGenerated && outputStructGenerated) {
            createPayloadLoopFragments(dsqlOutputMapElem);
        }
        return new DSQLMap().setName(mapName)
                .setInputStructurePath(iStructure.getResource().getFullPath().toPortableString())
                .setOutputStructurePath(oStructure.getResource().getFullPath().toPortableString()).setInputMapElem(dsqlInputMapElem)
                .setOutputMapElem(dsqlOutputMapElem);
    }

    private static void handleDsqlMapPostCreation(IProject iProject, IFile dsqlMapFile) {// To refresh
        try {
            IFolder mapsFolder = iProject.getFolder("Maps"); //$NON-NLS-1$
            mapsFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (CoreException e) {
            // A failed refresh is rethrown unchecked, so createMap fails even though the map has
            // already been saved.
            throw new RuntimeException(e);
        }
    }

    private static void createRootFragment(DSQLMapElem rootInputMapElem, DSQLMapElem rootOutputMapElem) {
        // Only a top-level output element gets the root fragment; an element with a parent is left
        // untouched.
        if (rootOutputMapElem.getParent() != null) {
            return;
        }
        // For an input root named "Order" the output root's fragment becomes "FROM Order"; the
        // cast is needed because the setter lives on DSQLMapElemBase.
        String fragment = new StringBuilder(FROM_STATEMENT).append(rootInputMapElem.getName()).toString();
        ((DSQLMapElemBase) rootOutputMapElem).setDsqlFragment(fragment);
    }

    private static void createPayloadLoopFragments(DSQLMapElem dsqlOutputMapElem) {
        List<DSQLMapElem> children = DSQLConfigUtils.getChildrenWithRep(dsqlOutputMapElem, 0, false);
        for (DSQLMapElem child : children) {
            DSQLMapElem parentOfChild = child.getParent();
            List<DSQLMapElem> directChildren = DSQLMapModelUtils.getChildrenWithUnrolledSplits(child);
            // The fragment is set on the child's parent only when that parent is an array and the
            // child, after unrolling splits, has exactly one direct child that is itself an array;
            // zero or several direct children leave the parent unchanged.
            if (directChildren.size() == 1 && DSQLMapElemType.ARRAY.equals(parentOfChild.getElemType())
                    && DSQLMapElemType.ARRAY.equals(directChildren.get(0).getElemType())) {
                ((DSQLMapElemBase) parentOfChild).setDsqlFragment(FROM_ONE_TO_ONE_STATEMENT);
            }
        }
    }

}
