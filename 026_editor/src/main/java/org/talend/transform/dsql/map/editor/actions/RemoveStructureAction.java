/*
 * Removes a whole input or output structure from the DSQL map, offered only when the element given
 * is a root.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.treemapper.TreeMapper;

public class RemoveStructureAction extends DsqlMapEditorAction
{

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.removeStructure");

    private DSQLMapElem element;
    private TreeMapper.Side side;

    public RemoveStructureAction(DsqlMapEditorApi editor, TreeMapper.Side side, DSQLMapElem element) {
        super(LABEL, AS_PUSH_BUTTON, editor);
        this.element = element;
        this.side = side;
        // The null check comes first so canRemoveStructure, which inspects the element, never runs
        // on null.
        setEnabled(element != null && canRemoveStructure());
    }

    private boolean canRemoveStructure() {
        return DSQLMapModelUtils.isRoot(element);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // Only the side is passed: a left side removes the INPUT structure, any other the OUTPUT;
        // the element only decided enablement.
        getEditor().getDsqlMapOperations().removeStructure(side.isLeft() ? DSQLMap.Side.INPUT : DSQLMap.Side.OUTPUT);
    }

}
