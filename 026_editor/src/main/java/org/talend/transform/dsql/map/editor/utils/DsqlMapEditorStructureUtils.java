/*
 * Opens a DSQL map's input or output structure file, or the structure element matching a map
 * element, in the editor returned by Editor.getOrCreateEditor(). Any RuntimeException from the
 * element finder is turned into a DsqlMapEditorException whose message carries the element's
 * absolute path.
 */
package org.talend.transform.dsql.map.editor.utils;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.dsql.DSQLMapModelStructElemFinder;
import com.valtano.transform.struct.dsql.DSQLMapModelStructureUtils;

import org.eclipse.core.resources.IFile;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMapEditorStructureUtils {

    public static void openStructure(DSQLMap dsqlMap, Side side) {
        IFile file = DSQLMapModelStructureUtils.getStructureFile(dsqlMap, side.isInput());
        // A null or nonexistent structure file is skipped silently, so nothing opens and no error
        // is shown.
        if (file != null && file.exists()) {
            Editor.getOrCreateEditor().showNode(file, 0);
        }
    }

    public static void goToStructureElement(DsqlMapEditorApi editor, DSQLMap dsqlMap, Side side, DSQLMapElem mapElem) {
        DSQLMapModelStructElemFinder finder = new DSQLMapModelStructElemFinder(dsqlMap);
        ElemNode elemNode = null;
        try {
            elemNode = finder.find(mapElem, side.isInput());
        } catch (RuntimeException ex) {
            String path = editor.getDsqlMapElemPaths().getAbsolutePath(mapElem);
            throw new DsqlMapEditorException(Messages.getMessage("DsqlMapEditorAction.goToStructElem.error", path));
        }
        // The finder may return null when no element matches, and that case is ignored rather than
        // reported.
        if (elemNode != null) {
            Editor.getOrCreateEditor().showNode(elemNode, 1);
        }
    }
}
