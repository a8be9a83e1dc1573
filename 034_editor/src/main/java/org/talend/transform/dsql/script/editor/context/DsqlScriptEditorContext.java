/*
 * Builds the map context for the script editor. When the input root element is an unknown
 * reference, it creates a script-specific input context. Any other input element gets the parent's
 * input context unchanged.
 */
package org.talend.transform.dsql.script.editor.context;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.DsqlMapContextImpl;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;

public class DsqlScriptEditorContext extends DsqlMapContextImpl {

  public DsqlScriptEditorContext(DsqlMapServices dsqlMapServices) {
    super(dsqlMapServices);
  }

  public DsqlScriptEditorContext(DsqlMapServices dsqlMapServices,
      boolean noSchedule) {
    super(dsqlMapServices, noSchedule);
  }  

  @Override
  protected InputDsqlMapContext createInputRootContext(
      DsqlMapServices dsqlMapServices, DSQLMapElem inputMapElem) {
    // Only unknown references take the script branch; all other elements fall through to the
    // inherited creation.
    if (DsqlMapElemUtils.isUnknownRef(inputMapElem)) {
      return new InputDsqlScriptContext(dsqlMapServices, inputMapElem);
    }
    return super.createInputRootContext(dsqlMapServices, inputMapElem);
  }

  
}
