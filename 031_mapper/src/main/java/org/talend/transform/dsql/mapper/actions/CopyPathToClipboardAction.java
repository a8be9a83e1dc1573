/*
 * Copies the absolute path of the selected map element to the editor's clipboard as text. The path
 * comes from the editor's path service, and the action is disabled when no element was given.
 */
package org.talend.transform.dsql.mapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;

public class CopyPathToClipboardAction extends DsqlMapperAction {
    
    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.copyPathToClipboard");
    
    private DSQLMapElem mapElement;

	public CopyPathToClipboardAction(DsqlMapperServices editor, DSQLMapElem element) {
		super(LABEL, IAction.AS_PUSH_BUTTON, editor);
		mapElement = element;
		setEnabled(mapElement != null);
		setToolTipText(LABEL);
	}

	@Override
	public void run() {
	    if (mapElement == null) {
	        return;
	    }
		String fullPath = null;
		// For a reference element, the path is taken from the element it points to: the expanded
		// target when the reference has been expanded, and the plain referenced element otherwise.
		if (mapElement instanceof DsqlMapElementRef) {
		    DsqlMapElementRef mapElemRef = (DsqlMapElementRef) mapElement;
		    if (mapElemRef.isExpanded()) {
		        fullPath = getEditor().getDsqlMapElemPaths().getAbsolutePath(mapElemRef.getExpandedMapElemRef());
		    } else {
		        fullPath = getEditor().getDsqlMapElemPaths().getAbsolutePath(mapElemRef.getMapElemRef());
		    }
		} else {
		    fullPath = getEditor().getDsqlMapElemPaths().getAbsolutePath(mapElement);
		}
		// When the path service returns null, the clipboard is not written and keeps what it held.
		if (fullPath != null) {
		    TextTransfer textTransfer = TextTransfer.getInstance();
		    getEditor().getClipboard().setContents(new Object[] { fullPath }, new Transfer[] { textTransfer });
		}
	}
	
    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

}
