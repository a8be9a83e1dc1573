/*
 * Connects drag and drop in the script editor to its edited map element. A drop targets the
 * element being edited, leaves it unchanged and then regenerates the script from the current
 * document selection.
 */
package org.talend.transform.dsql.script.editor.dnd;

import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.editor.common.dnd.DsqlEditorDnDConfig;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptEditorDnDConfig extends DsqlEditorDnDConfig {

  private DsqlScriptEditor editor;
  
  public DsqlScriptEditorDnDConfig(DsqlScriptEditor editor) {
    super(editor);
    this.editor = editor;
  }

  protected DSQLMapElem getTargetMapElement() {
    // The target is read at drop time, so it follows whichever element the editor is currently
    // editing.
    return editor.getEditedMapElem();
  }

  protected DSQLMapElem prepareTargetMapElemBeforeDrop(DSQLMapElem targetMapElem) {
    return targetMapElem;
  }

  protected void onDropPerformed(DSQLMapElem targetMapElem) {
    DocSelection docSelection = getDocSelection(); 
    editor.updateScript(docSelection, true, false);
  }
  
}
