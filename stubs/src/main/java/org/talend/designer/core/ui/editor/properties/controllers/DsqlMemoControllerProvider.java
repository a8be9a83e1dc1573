// Stand-in for the host studio's DsqlMemoControllerProvider (org.talend.designer.core.ui.editor.properties.controllers):
// the plug-in that gives the controller of a component's DSQL script parameter.
package org.talend.designer.core.ui.editor.properties.controllers;

import org.talend.core.ui.properties.tab.IDynamicProperty;

public interface DsqlMemoControllerProvider {

    ISWTBusinessControllerUI generateDsqlMemoController(IDynamicProperty dp);
}
