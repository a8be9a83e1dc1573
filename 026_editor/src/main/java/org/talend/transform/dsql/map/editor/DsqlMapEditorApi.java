package org.talend.transform.dsql.map.editor;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefViewInfo;
import org.talend.transform.dsql.map.editor.view.script.DsqlScriptViewInfo;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.mapper.DsqlMapperServices;

/**
 * Implementations are also selection providers, so they must support selection listeners and
 * getting and setting the selection. In DsqlMapEditor the read-only state comes from the file
 * given to setup, and both view info getters return one shared instance created on demand.
 */
public interface DsqlMapEditorApi extends DsqlMapperServices, ISelectionProvider {

    /**
     * Returns the editor part (container of mapper inlcuding tool bar, execution
     * status, overview and error message)
     * 
     * @return DsqlMapperEditorPart
     */
    DsqlMapEditorPart getEditorPart();

    /**
     * Sets up the editor with the project, the edited file, the map and the
     * sample files for the input.
     * 
     * @param project
     *            The project
     * @param dsqlMapFile
     *            The {@link IFile} from which the content of the Dsql map must
     *            be read.
     * @param dsqlMap
     *            The {@link DSQLMap} to edit.
     * @param inputSampleFiles
     *            The sample files for the input.
     */
    void setup(IProject project,
            IFile dsqlMapFile,
            DSQLMap dsqlMap,
            Map<String, IFile> inputSampleFiles);

    /**
     * Returns the currently edited {@link IFile}.
     * 
     * @return {@link IFile}
     */
    IFile getDsqlMapFile();

    /**
     * Refresh DSQL Map Editor content and state due to Dsql MapModel
     * synchronization.
     */
    public void refreshOnMapModelSync();

    /**
     * Returns the information view model synchronized with DSQL Script view
     * model see {@link DsqlScriptView}
     * 
     * @return
     */
    DsqlScriptViewInfo getDsqlScriptViewInfo();

    /**
     * Returns the information view model synchronized with Parameterized
     * Expressions definition view model see {@link DsqlParamExprDefView}
     * 
     * @return
     */
    DsqlParamExprDefViewInfo getDsqlParamExprDefViewInfo();

    /**
     * Notify structure updated from sources...
     */
    public void structuresUpdated();

}
