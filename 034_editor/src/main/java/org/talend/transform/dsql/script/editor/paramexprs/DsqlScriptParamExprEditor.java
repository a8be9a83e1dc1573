/*
 * Adapts the shared parameter-expression editor to the script editor. init installs
 * script-specific preferences and a clipboard taken from the owning editor. The popup menu gains a
 * rename action whenever a current definition exists.
 */
package org.talend.transform.dsql.script.editor.paramexprs;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.dnd.Clipboard;
import org.talend.transform.common.ui.clipboard.ClipboardProvider;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;

public class DsqlScriptParamExprEditor extends DsqlParamExprEditor {

  private DsqlScriptEditor editor;
  
  public DsqlScriptParamExprEditor(DsqlScriptEditor editor) {
    this.editor = editor;
  }

  @Override
  public void init() {
    super.init();
    // These are set after the parent's init has run.
    setPreferences(new DsqlScriptParamExprEditorPreferences());
    setClipboardProvider(createClipboardProvider());
  }

  protected ClipboardProvider createClipboardProvider() {
    return new ClipboardProvider() {
      // Always reports that a clipboard exists; getClipboard asks the editor on each call.
      public boolean hasClipboard() {
        return true;
      }
      public Clipboard getClipboard() {
        return editor.getClipboard();
      }
    };
  }
  
  @Override
  protected void fillPopupMenu(IMenuManager manager) {
    super.fillPopupMenu(manager);
    if (hasCurrentParamExprDefinition()) {
      manager.add(new Separator());
      // The rename targets the map's output element and the currently shown expression name.
      manager.add(new RenameParamExprAction(this, getDsqlMapServices().getDsqlMap().getOutputMapElem(), getCurrentParamExprName()));
    }
  }
  
}
