/*
 * Tree filter that also shows every function of a category whose own label matches the pattern. A
 * category that matches is remembered, and a function is shown when its category is in that set.
 * This only works when a category is checked before its children under the same pattern.
 * setPattern clears the set, so matches from an earlier pattern are not kept.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;

public class DsqlFuncViewPatternFilter extends PatternFilter {
  
  private DsqlCategoriesAndFunctions categoriesAndFunctions;
  
  // the DsqlFuncCategory elements matched since the pattern was last set
  private Set<DsqlFuncCategory> matchedCategories = new HashSet<>();
  
  public DsqlFuncViewPatternFilter(DsqlCategoriesAndFunctions categoriesAndFunctions) {
    this.categoriesAndFunctions = categoriesAndFunctions;
  }
  
  @Override
  public boolean isElementVisible(Viewer viewer, Object element) {
    if (element instanceof DsqlFuncCategory) {
        DsqlFuncCategory category = ((DsqlFuncCategory) element);
        // If the parent is matched, its children are visible
        boolean categoryMatch = isLeafMatch(viewer, element);
        if (categoryMatch) {
          matchedCategories.add(category);
          return true;
        }
    } else if (element instanceof ExprLangFunction) {
      ExprLangFunction function = (ExprLangFunction) element;
      // The category is looked up by the function's default category, the same lookup used when
      // the tree was built.
      DsqlFuncCategory category = categoriesAndFunctions.getCategory(function);
      if (this.matchedCategories.contains(category)) {
        return true;
      }
    }
    return super.isElementVisible(viewer, element);
  }
  
  @Override
  public void setPattern(String patternString) {
    // Clearing happens before super.setPattern, so the next filtering pass starts with no
    // remembered categories.
    this.matchedCategories.clear();
    super.setPattern(patternString);
  }

}
