package org.talend.transform.dsql.mapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.TextTransfer;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.org.json.JSONObject;

/**
 * Pastes the fragments of the element that CopyElementToClipboardAction put on the clipboard (its
 * JSON) onto the selected element and the descendants that match it.
 */
public class PasteFragmentToElementAction extends DsqlMapperAction {

    public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.pasteFragmentsFromClipboard");

    private DSQLMapElem mapElement;

    public PasteFragmentToElementAction(DsqlMapperServices editor, DSQLMapElem mapElement) {
        super(LABEL, IAction.AS_PUSH_BUTTON, editor);
        this.mapElement = mapElement;
        setEnabled(getCopiedElement() != null);
        setToolTipText(LABEL);
    }

    /**
     * The element on the clipboard, read into a map of its own so that the ids it carries do not
     * replace the elements of the edited map; null when the clipboard holds no element.
     */
    protected DSQLMapElem getCopiedElement() {
        Object contents = getEditor().getClipboard().getContents(TextTransfer.getInstance());
        if (!(contents instanceof String)) {
            return null;
        }
        try {
            return new DSQLMap().getFactory().from(new JSONObject((String) contents));
        } catch (RuntimeException e) {
            // not the JSON of an element
            return null;
        }
    }

    @Override
    public void run() {
        DSQLMapElem copiedElement = getCopiedElement();
        if (mapElement != null && copiedElement != null) {
            getEditor().getDsqlMapOperations().pasteFragmentFromClipboard(mapElement, copiedElement);
        }
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
