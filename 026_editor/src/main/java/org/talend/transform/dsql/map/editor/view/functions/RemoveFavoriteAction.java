/*
 * Push-button action that removes the current function-view selection from the favorites. run
 * takes the favorites model from the view and unmarks the set returned by getFavorites for the
 * selected functions. It then unmarks each selected category for which hasFavoriteChildren is
 * true. Finally it refreshes the view so the tree shows the new state.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import com.valtano.transform.func.FavoriteFunctions;

import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

public class RemoveFavoriteAction extends Action {
    
    private static final String LABEL = Messages.getMessage("DsqlFunctionsView.removeFavorite");
    
    private DsqlFunctionViewExtension dsqlFuncView;
    
    private DsqlFunctionViewExtension.FuncViewSelection funcViewSelection;

    
    public RemoveFavoriteAction(DsqlFunctionViewExtension dsqlFuncView, DsqlFunctionViewExtension.FuncViewSelection funcViewSelection) {
        super(LABEL, AS_PUSH_BUTTON);
        this.dsqlFuncView = dsqlFuncView;
        this.funcViewSelection = funcViewSelection;
    }
    
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.func.favorite.remove");
    }
    
    @Override
    public void run() {
        FavoriteFunctions favoriteFunctions = this.dsqlFuncView.getFavoriteFunctions();

        // Only this returned set is passed to setFavorite(..., false) below. Selected functions it
        // does not contain are left untouched.
        Set<String> favorites = 
                favoriteFunctions.getFavorites(this.funcViewSelection.getSelectedFunctions(), true);
        
        favoriteFunctions.setFavorite(favorites, false);

        // Categories are checked after the functions have been unmarked, so hasFavoriteChildren
        // sees the updated state.
        for (DsqlFuncCategory category : this.funcViewSelection.getSelectedCategories()) {
            if( favoriteFunctions.hasFavoriteChildren(category, true) ){
                favoriteFunctions.setFavorite(category, false);
            }
        }

        // Without this refresh the view would keep showing the old favorite marks.
        this.dsqlFuncView.refresh();
    }

}
