/*
 * Describes the function categories shown in the tree and holds the functions loaded into each.
 * The Category enum maps a category name to a display label and a sort code. Each DsqlFuncCategory
 * wraps one enum value and is filled through the package-private addFunction by
 * DsqlCategoriesAndFunctions.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.interpreter.api.DselFunctionCategory;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.mql.interpreter.function.DsqlFunctionCategory;
import org.talend.transform.dsql.map.editor.Messages;

public class DsqlFuncCategory {
  
  public static final String OTHER_CAT_NAME = "Other";
  
  private Category category;
  
  public enum Category {
    
    /**
     * The codes 0 to 7 follow the display order, and OTHER uses 100 so it sorts after all of them.
     */
    GENERAL(DselFunctionCategory.GENERAL, 0),
    COMPARISON(DselFunctionCategory.COMPARISON, 1),
    STRING(DselFunctionCategory.STRING, 2),
    TEMPORAL(DselFunctionCategory.TEMPORAL, Messages.getMessage("DsqlFunctions.category.temporal"), 3),
    MATHS(DselFunctionCategory.MATHS, 4),
    TRIGO(DselFunctionCategory.TRIGO, 5),
    AGGREGATE(DsqlFunctionCategory.AGGREGATE, 6),
    SPECIAL(DsqlFunctionCategory.SPECIAL, 7),
    OTHER(OTHER_CAT_NAME, Messages.getMessage("DsqlFunctions.category.other"), 100);
    
    private String name;
    
    private String label;
    
    private int code;
    
    private Category(String name, String label, int code) {
      this.name = name;
      this.label = label;
      this.code = code;
    }
    
    /**
     * Uses the name itself as the label; only TEMPORAL and OTHER take a localized label.
     */
    private Category(String name, int code) {
      this(name, name, code);
    }

    public String getName() {
      return name ;
    }

    public String getLabel() {
      return label;
    }

    public int getCode() {
      return code;
    }

    /**
     * Linear scan with exact, case-sensitive matching; any name that matches nothing, including
     * null, yields OTHER.
     */
    public static Category getCategory(String name) {
      for (Category dfc : values()) {
        if (dfc.getName().equals(name)) {
          return dfc;
        }
      }
      return OTHER;
    }

  };
  
  private List<ExprLangFunction> functions = new ArrayList<>();
  
  public DsqlFuncCategory(Category category) {
    this.category = category;
  }

  public String getName() {
    return category.getLabel();
  }

  public int getCode() {
    return category.getCode();
  }
  
  void addFunction(ExprLangFunction function) {
    this.functions.add(function);
  }
  
  public boolean hasFunctions() {
    return !this.functions.isEmpty();
  }
  
  /**
   * Callers get a read-only view, so additions go through addFunction only.
   */
  public List<ExprLangFunction> getFunctions() {
    return Collections.unmodifiableList(this.functions);
  }
  
  /**
   * Returns a new array holding the functions at the moment of the call.
   */
  public Object[] getFunctionsAsArray() {
    return this.functions.toArray();
  }

}
