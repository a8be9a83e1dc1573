/*
 * Sorts the tree so categories are grouped by their code; OTHER has code 100, so it comes after
 * codes 0 to 7.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import org.eclipse.jface.viewers.ViewerComparator;

public class DsqlCatFuncViewerComparator extends ViewerComparator {
  
  @Override
  public int category(Object element) {
      if (element instanceof DsqlFuncCategory) {
          return ((DsqlFuncCategory) element).getCode();
      }
      return super.category(element);
  }

}
