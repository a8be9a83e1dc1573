/*
 * Supplies the tree mapper's information bar with its labels and click handling. Each side's input
 * label is the DSQL map's input or output structure path, with the file extension and the current
 * project name removed, wrapped in link markup so the bar renders it as clickable. Clicking the
 * label opens that side's structure, and the root label is the absolute path of the root map
 * element.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorStructureUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperInformationBarConfig;

/**
 * DSQL Map Editor information bar configuration.<br/>
 */
public class DsqlMapEditorInformationBarConfig implements TreeMapperInformationBarConfig {

    /**
     * Returned when a side has no structure path, so the bar shows no text and no link.
     */
    private static final String EMPTY_LABEL = ""; //$NON-NLS-1$

    private static final String LINK_BEGIN_TAG = "<a>"; //$NON-NLS-1$

    private static final String LINK_END_TAG = "</a>"; //$NON-NLS-1$

    private DsqlMapEditorApi editor;

    /**
     * Default constructor.
     * @param editor The DSQL Map Editor
     */
    public DsqlMapEditorInformationBarConfig(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    /**
     * {@inheritDoc}
     */
    public String getTreeInputLabel(Object treeInput, TreeMapper.Side side) {
        String structurePath;
        // The tree input must be a DSQLMap, otherwise this cast throws ClassCastException.
        DSQLMap dsqlMap = (DSQLMap) treeInput;

        // Any side other than LEFT, including null, falls back to the output structure path.
        if (side == TreeMapper.Side.LEFT) {
            structurePath = dsqlMap.getInputStructurePath();
        } else {
            structurePath = dsqlMap.getOutputStructurePath();
        }

        // Remove file extension
        if (structurePath != null) {
            structurePath = DsqlMapEditorUtils.removeStructureFileExtension(structurePath);
        }

        // Remove the project name of the current project
        if (structurePath != null) {
            // Checked again because the extension removal call may have returned null.
            structurePath = DsqlMapEditorUtils.removeProjectName(structurePath, editor.getProject());
        }

        // Use special markup <a> and </a> to indicate a clickable link
        return structurePath == null ? EMPTY_LABEL : LINK_BEGIN_TAG + structurePath + LINK_END_TAG;
    }

    /**
     * {@inheritDoc}
     */
    public Listener getTreeInputLabelListener(final TreeMapper.Side side) {
        return new Listener() {

            public void handleEvent(Event event) {
                // The map is read from the editor at click time, so the click opens the structure
                // of the editor's current map.
                DSQLMap dsqlMap = editor.getDsqlMap();
                // Converts the tree mapper side into the matching DSQL map side expected by
                // openStructure.
                DSQLMap.Side dsqlMapSide = DsqlMapEditorUtils.getDsqlMapSide(side);
                DsqlMapEditorStructureUtils.openStructure(dsqlMap, dsqlMapSide);
            }

        };
    }

    /**
     * {@inheritDoc}
     */
    public String getTreeRootLabel(Object root, TreeMapper.Side side) {
        // The root must be a DSQLMapElem; the adapted element is what the editor's path service
        // resolves.
        DSQLMapElem mapElem = DsqlMapServicesUtils.adapt((DSQLMapElem) root);
        return editor.getDsqlMapElemPaths().getAbsolutePath(mapElem);
    }

}
