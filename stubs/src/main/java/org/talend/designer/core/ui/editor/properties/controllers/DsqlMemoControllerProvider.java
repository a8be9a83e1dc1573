// Stand-in for the host studio's DsqlMemoControllerProvider (org.talend.designer.core.ui.editor.properties.controllers).
package org.talend.designer.core.ui.editor.properties.controllers;

public interface DsqlMemoControllerProvider {
}
