/*
 * Groups the functions of an expression-language context into one DsqlFuncCategory per Category
 * enum value. The map is built once in the constructor and is then only read: the view uses it as
 * tree input, and the pattern filter uses it to find each function's category.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.el.interpreter.api.CustomOpFunction;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;

public class DsqlCategoriesAndFunctions {
  
  private Map<DsqlFuncCategory.Category, DsqlFuncCategory> categoryMap;
  
  public DsqlCategoriesAndFunctions(ExprLangContext dsqlContext) {
    categoryMap = loadCategoriesAndFunctions(dsqlContext);
  }
  
  private Map<DsqlFuncCategory.Category, DsqlFuncCategory> loadCategoriesAndFunctions(ExprLangContext dsqlContext){
    // The map is keyed by enum, so a category has one holder however many functions share it.
    Map<DsqlFuncCategory.Category, DsqlFuncCategory> categories = new HashMap<>();
    Map<String, ExprLangFunction> functions = dsqlContext.getFunctions();
    for (Map.Entry<String,ExprLangFunction> entry : functions.entrySet()) {
      String categoryName = entry.getValue().getDefaultCategory();
      // A category name that matches no enum value, for example "Foo", falls back to OTHER.
      DsqlFuncCategory.Category category = DsqlFuncCategory.Category.getCategory(categoryName);
      DsqlFuncCategory catFunctions = categories.get(category);
      if (catFunctions == null) {
        // create new DsqlFuncCategory
        catFunctions = new DsqlFuncCategory(category);
        // The holder is created before the visibility check, so a category whose only functions
        // are hidden custom operators still appears, with no functions.
        categories.put(category, catFunctions);
      }
      ExprLangFunction function = entry.getValue();
      if (function instanceof CustomOpFunction && !((CustomOpFunction) function).isVisible()) {
        continue;
      }
      catFunctions.addFunction(function);
    }
    return categories;
  }

  public Set<DsqlFuncCategory> getCategories() {
    return new HashSet<>(categoryMap.values());
  }
  
  public Object[] getCategoriesAsArray() {
    return categoryMap.values().toArray();
  }

  /**
   * Returns null when no function of that category was loaded.
   */
  public DsqlFuncCategory getCategory(ExprLangFunction function) {
    String categoryName = function.getDefaultCategory();
    DsqlFuncCategory.Category category = DsqlFuncCategory.Category.getCategory(categoryName);
    return categoryMap.get(category);
  }

}
