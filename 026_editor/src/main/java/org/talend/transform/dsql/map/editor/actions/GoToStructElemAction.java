/*
 * Navigates from a map element to a structure element on the given side of the tree mapper,
 * delegating lookup and selection to DsqlMapEditorStructureUtils.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorStructureUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.TreeMapper;

public class GoToStructElemAction extends DsqlMapEditorAction
{

    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.goToStructElem");

    /**
     * Kept as the tree mapper's side and converted to the DSQL map's side only when the action
     * runs.
     */
    private TreeMapper.Side side;
    private DSQLMapElem mapElem;

    public GoToStructElemAction(DsqlMapEditorApi editor, TreeMapper.Side side, DSQLMapElem mapElem) {
        super(LABEL, AS_PUSH_BUTTON, editor);
        this.side = side;
        this.mapElem = mapElem;
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        DSQLMap.Side dsqlMapSide = DsqlMapperUtils.getDsqlMapSide(side);
        // Passes the editor's current map, so navigation works on the map as it is at run time,
        // not as it was when the action was built.
        DsqlMapEditorStructureUtils.goToStructureElement(getEditor(), getEditor().getDsqlMap(), dsqlMapSide, mapElem);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
