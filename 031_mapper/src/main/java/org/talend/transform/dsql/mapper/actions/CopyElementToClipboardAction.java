/*
 * Copies the JSON form of the selected map element to the editor's clipboard as plain text. The
 * action is disabled when no element was selected, and run checks for null again before
 * serializing.
 */
package org.talend.transform.dsql.mapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class CopyElementToClipboardAction extends DsqlMapperAction {
    
    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.copyFragmentsToClipboard");
    
    private DSQLMapElem mapElement;

    public CopyElementToClipboardAction(DsqlMapperServices editor, DSQLMapElem selectedElement) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        mapElement = selectedElement;
        setEnabled(mapElement != null);
        setToolTipText(LABEL);
    }

    @Override
    public void run() {
        if (mapElement == null) {
            return;
        }
        String jsonRes = null;
        // The element is serialized with toJson and then toString. The clipboard is written only
        // when that gives non-null text, and the write replaces the clipboard's previous contents.
        jsonRes = mapElement.toJson().toString();
        if (jsonRes != null) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            getEditor().getClipboard().setContents(new Object[] { jsonRes }, new Transfer[] { textTransfer });
        }
    }

}
