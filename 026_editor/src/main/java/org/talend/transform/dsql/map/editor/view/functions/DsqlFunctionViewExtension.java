/*
 * Provides the function-tree page for the DSQL map editor. init groups the functions of the
 * expression-language context into categories, and createControl builds a filterable, sorted tree
 * over them with favorite icons, a context menu, tooltips and drag support. init must run before
 * createControl, because the filter, the label provider and the viewer input all use the fields it
 * sets. The context menu is rebuilt from a FuncViewSelection snapshot each time it opens. Its
 * favorite actions change the shared FavoriteFunctions and then call refresh.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorFuncView;
import com.valtano.transform.func.FavoriteFunctions;
import com.valtano.transform.func.FavoriteFunctionsCache;
import com.valtano.transform.func.FunctionViewExtension;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.transform.dsql.map.services.DSLContextProvider;

public class DsqlFunctionViewExtension implements FunctionViewExtension {

  public static final String FAVORITE_FUNCTIONS_PREF =
      "org.talend.transform.dsql.map.editor.view.functions.favorites"; //$NON-NLS-1$

  private Composite mainCompo;

  private FilteredTree filteredTree;

  private TreeViewer treeViewer;

  private FavoriteFunctions favoriteFunctions;

  private DsqlCategoriesAndFunctions input;

  private Editor editor;

  @Override
  public String getEditorId() {
    return "org.talend.transform.dsql.map.editor.DsqlMapEditor"; //$NON-NLS-1$
  }

  @Override
  public boolean isDefaultExtension() {
    return false;
  }

  @Override
  public void init(Editor editor, EditorFuncView funcView, FavoriteFunctions favoriteFunctions) {
    // The functions are loaded here rather than in createControl, because createControl passes
    // input to both the filter and the viewer.
    this.input = loadCategoriesAndFunctions();
    this.favoriteFunctions = favoriteFunctions;
    this.editor = editor;
  }

  public FavoriteFunctions getFavoriteFunctions() {
    return this.favoriteFunctions;
  }

  private DsqlCategoriesAndFunctions loadCategoriesAndFunctions() {
    ExprLangContext dselCtx = DSLContextProvider.getDselContext(DSLContextProvider.EXCLUDED_FUNCTIONS);
    return new DsqlCategoriesAndFunctions(dselCtx);
  }

  @Override
  public void createControl(Composite parent) {
    mainCompo = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    mainCompo.setLayout(layout);

    // SWT.MULTI allows several rows to be selected, which the favorite actions and
    // FuncViewSelection rely on.
    this.filteredTree = new FilteredTree(mainCompo, SWT.MULTI,
        new DsqlFuncViewPatternFilter(input), true, true);
    treeViewer = filteredTree.getViewer();

    Tree tree = treeViewer.getTree();
    tree.setLayoutData(new GridData(GridData.FILL_BOTH));

    // The filter, label provider and input all depend on init having set input and
    // favoriteFunctions.
    treeViewer.setContentProvider(new DsqlFunctionsContentProvider());
    treeViewer.setLabelProvider(new DsqlFunctionsLabelProvider(this.favoriteFunctions));
    treeViewer.setComparator(new DsqlCatFuncViewerComparator());

    treeViewer.setInput(input);
    // expandAll is called after setInput so every category opens with its functions visible.
    treeViewer.expandAll();

    configurePopupMenu(treeViewer);

    // NO_RECREATE lets the label provider's tooltips reuse one tooltip shell.
    ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.NO_RECREATE);

    configureDnD(treeViewer);

  }

  protected void configurePopupMenu(TreeViewer viewer) {
    MenuManager mgr = new MenuManager();
    // With remove-all-when-shown, the menu is emptied and refilled by fillPopupMenu on every
    // opening, so it matches the current selection.
    mgr.setRemoveAllWhenShown(true);
    mgr.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        fillPopupMenu(manager);
      }
    });
    Menu menu = mgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
  }

  protected void fillPopupMenu(IMenuManager manager) {
    // A mixed selection can produce both the remove and the add action.
    FuncViewSelection funcViewSelection = getFuncViewSelection();
    if (funcViewSelection.hasFavorites(true)) {
      // unset favorite
      manager.add(new RemoveFavoriteAction(this, funcViewSelection));
    }
    if (funcViewSelection.hasFavorites(false)) {
      // set favorite
      manager.add(new AddFavoriteAction(this, funcViewSelection));
    }
    // Help is offered only when exactly one function is selected; selected categories do not count
    // toward this.
    if (funcViewSelection.getSelectedFunctions().size() == 1) {
      // create help action
      String functionName = funcViewSelection.getSelectedFunctions().iterator().next();
      // The separator is added only when a favorite action precedes the help entry.
      if (manager.getItems().length > 0) {
        manager.add(new Separator());
      }
      manager.add(new DsqlFunctionHelpAction(functionName, this::showHelpContext));
    }
  }

  private void showHelpContext(String helpId) {
    this.editor.showHelpContext(helpId);
  }

  /**
   * Dragging a single function hands it to drop targets inside the workbench through
   * LocalSelectionTransfer.
   */
  protected void configureDnD(TreeViewer viewer) {
    int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
    Transfer[] transfers = new Transfer[] {LocalSelectionTransfer.getTransfer()};
    viewer.addDragSupport(operations, transfers, new DragSourceListener() {

      @Override
      public void dragFinished(DragSourceEvent event) {
        // Clearing the transfer after the drag stops the old selection from leaking into a later
        // drag.
        LocalSelectionTransfer.getTransfer().setSelection(null);
      }

      @Override
      public void dragSetData(DragSourceEvent event) {
        LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
        IStructuredSelection selection = viewer.getStructuredSelection();
        // The transfer holds a new StructuredSelection built from the viewer's current elements.
        transfer.setSelection(new StructuredSelection(selection.toArray()));
        event.data = transfer.getSelection();
      }

      @Override
      public void dragStart(DragSourceEvent event) {
        IStructuredSelection structuredSelection = viewer.getStructuredSelection();
        // Only a selection of exactly one function may be dragged; categories and multi-selections
        // are refused.
        event.doit =
            structuredSelection.size() == 1
                && structuredSelection.getFirstElement() instanceof ExprLangFunction;
        // Fills the transfer when the drag starts, so drop targets can read it while the drag is
        // in progress.
        dragSetData(event);
      }

    });
  }

  @Override
  public Control getControl() {
    return this.mainCompo;
  }

  public TreeViewer getTreeViewer() {
    return this.treeViewer;
  }

  @Override
  public boolean isFunction(Object element) {
    return element instanceof ExprLangFunction;
  }

  /**
   * Callers must first check isFunction, since the cast fails for any other element.
   */
  @Override
  public String getFunction(Object element) {
    return ((ExprLangFunction) element).getName();
  }

  @Override
  public boolean isCategory(Object element) {
    return element instanceof DsqlFuncCategory;
  }

  /**
   * Callers must pass a category element; the result holds the category's function names, so
   * duplicate names collapse into one entry.
   */
  @Override
  public Set<String> getFunctions(Object category) {
    Set<String> result = new HashSet<>();
    List<ExprLangFunction> functions = ((DsqlFuncCategory) category).getFunctions();
    for (ExprLangFunction func : functions) {
      result.add(func.getName());
    }
    return result;
  }

  @Override
  public String getFavoriteFunctionPreferenceKey() {
    return FAVORITE_FUNCTIONS_PREF;
  }

  @Override
  public void extensionShown() {}

  @Override
  public void extensionHidden() {}

  @Override
  public void refresh() {
    this.treeViewer.refresh();
  }

  @Override
  public void setFocus() {
    this.treeViewer.getTree().setFocus();
  }

  @Override
  public void dispose() {
  }

  /**
   * Each call takes a fresh snapshot of the current tree selection.
   */
  protected FuncViewSelection getFuncViewSelection() {
    return new FuncViewSelection(treeViewer.getStructuredSelection());
  }

  /**
   * Each call returns a new, empty cache.
   */
  public FavoriteFunctionsCache getFavoriteFunctionsCache() {
    return new DsqlFuncViewFavoriteCache();
  }

  /**
   * Splits a tree selection into function names and category objects, and answers favorite-state
   * questions against the outer view's FavoriteFunctions.
   */
  public class FuncViewSelection {

    private Set<String> selectedFunctions;

    private Set<DsqlFuncCategory> selectedCategories;

    public FuncViewSelection(IStructuredSelection selection) {
      init(selection);
    }

    private void init(IStructuredSelection selection) {
      selectedFunctions = new HashSet<>();
      selectedCategories = new HashSet<>();
      Iterator<?> iter = selection.iterator();
      while (iter.hasNext()) {
        Object item = iter.next();
        if (item instanceof ExprLangFunction) {
          selectedFunctions.add(((ExprLangFunction) item).getName());
        } else if (item instanceof DsqlFuncCategory) {
          selectedCategories.add(((DsqlFuncCategory) item));
        }
      }
    }

    /**
     * Checks the selected functions first and looks at the children of selected categories only
     * when none of them matched. For example, a selection of just one category still reports true
     * if any of its children is in the requested state.
     */
    public boolean hasFavorites(boolean favorite) {
      boolean result = favoriteFunctions.hasFavorites(selectedFunctions, favorite);
      if (!result) {
        // check the children of the selected categories
        for (DsqlFuncCategory category : selectedCategories) {
          if (favoriteFunctions.hasFavoriteChildren(category, favorite)) {
            result = true;
            break;
          }
        }
      }
      return result;
    }

    public Set<String> getSelectedFunctions() {
      return selectedFunctions;
    }

    public Set<DsqlFuncCategory> getSelectedCategories() {
      return selectedCategories;
    }
  }

  /**
   * Favorites cache that stores names in lower case, so add("Upper") followed by contains("UPPER")
   * returns true.
   */
  private static class DsqlFuncViewFavoriteCache implements FavoriteFunctionsCache {

    private Set<String> cache = new HashSet<>();

    public DsqlFuncViewFavoriteCache() {}

    @Override
    public void clear() {
      this.cache.clear();
    }

    @Override
    public int size() {
      return this.cache.size();
    }

    @Override
    public Set<String> getAll() {
      // Returns the live internal set of lower-cased names, not a copy.
      return this.cache;
    }

    @Override
    public boolean contains(String function) {
      return this.cache.contains(function.toLowerCase());
    }

    @Override
    public void add(String function) {
      this.cache.add(function.toLowerCase());
    }

    @Override
    public void addAll(Collection<String> functions) {
      for (String function : functions) {
        this.cache.add(function.toLowerCase());
      }
    }

    @Override
    public void remove(String function) {
      this.cache.remove(function.toLowerCase());
    }

  }

}
