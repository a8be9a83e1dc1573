/*
 * Context-menu action that marks the current tree selection as favorite functions and then redraws
 * the view. It reads the shared FavoriteFunctions through the owning DsqlFunctionViewExtension and
 * uses the FuncViewSelection snapshot taken when the menu was built, so it acts on the selection
 * as it was when the menu opened.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import com.valtano.transform.func.FavoriteFunctions;

import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

public class AddFavoriteAction extends Action {

  private static final String LABEL =
      Messages.getMessage("DsqlFunctionsView.addFavorite"); //$NON-NLS-1$

  private DsqlFunctionViewExtension dsqlFuncView;

  private DsqlFunctionViewExtension.FuncViewSelection funcViewSelection;

  public AddFavoriteAction(DsqlFunctionViewExtension dsqlFuncView,
      DsqlFunctionViewExtension.FuncViewSelection funcViewSelection) {
    super(LABEL, IAction.AS_PUSH_BUTTON);
    this.dsqlFuncView = dsqlFuncView;
    this.funcViewSelection = funcViewSelection;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return DsqlMapEditorActivator.getImageDescriptor(
        "org.talend.transform.dsql.map.editor.images.func.favorite.add");
  }

  @Override
  public void run() {
    // Only the names returned by getFavorites(..., false) are passed on to setFavorite, not the
    // whole selection.
    FavoriteFunctions favoriteFunctions = dsqlFuncView.getFavoriteFunctions();
    Set<String> notFavorites =
        favoriteFunctions.getFavorites(funcViewSelection.getSelectedFunctions(), false);
    favoriteFunctions.setFavorite(notFavorites, true);
    // A selected category is marked as a whole only when hasFavoriteChildren(category, false)
    // reports matching children.
    for (DsqlFuncCategory category : funcViewSelection.getSelectedCategories()) {
      if (favoriteFunctions.hasFavoriteChildren(category, false)) {
        favoriteFunctions.setFavorite(category, true);
      }
    }
    // The refresh lets the label provider swap the icons of the changed functions.
    dsqlFuncView.refresh();
  }
}
