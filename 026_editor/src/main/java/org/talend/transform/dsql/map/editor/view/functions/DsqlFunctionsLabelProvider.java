package org.talend.transform.dsql.map.editor.view.functions;

import com.valtano.transform.func.FavoriteFunctions;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

/**
 * Draws the function tree: categories get a category icon and their label, and functions get their
 * name with either the favorite icon or the plain one. FavoriteFunctions is asked at each paint,
 * so a viewer refresh after a favorite change shows the new icon.
 */
public class DsqlFunctionsLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

  private FavoriteFunctions favoriteFunctions;

  public DsqlFunctionsLabelProvider(FavoriteFunctions favoriteFunctions) {
    super();
    this.favoriteFunctions = favoriteFunctions;
  }

  @Override
  public void update(ViewerCell cell) {
    Object element = cell.getElement();
    // Text and image are set on the cell before super.update, which paints the cell using them.
    cell.setText(getText(element));
    cell.setImage(getImage(element));
    super.update(cell);
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof DsqlFuncCategory) {
      return DsqlMapEditorActivator
          .getImage("org.talend.transform.dsql.map.editor.images.func.category");//$NON-NLS-1$
    } else if (element instanceof ExprLangFunction) {
      ExprLangFunction function = (ExprLangFunction) element;
      // The favorite icon follows the shared FavoriteFunctions state at paint time.
      if (this.favoriteFunctions.isFavorite(function)) {
        return DsqlMapEditorActivator.getImage(
            "org.talend.transform.dsql.map.editor.images.func.favorite");//$NON-NLS-1$
      } else {
        return DsqlMapEditorActivator
            .getImage("org.talend.transform.dsql.map.editor.images.func");//$NON-NLS-1$
      }
    }
    // Elements that are neither categories nor functions get no image.
    return null;
  }

  @Override
  public String getText(Object element) {
    if (element instanceof DsqlFuncCategory) {
      return ((DsqlFuncCategory) element).getName();
    } else if (element instanceof ExprLangFunction) {
      return ((ExprLangFunction) element).getName();
    }
    // Unknown elements get an empty label rather than null.
    return ""; //$NON-NLS-1$
  }

}
