// Stand-in for the host studio's EmptyContextManager (org.talend.designer.core.ui.editor.properties.controllers).
package org.talend.designer.core.ui.editor.properties.controllers;

public class EmptyContextManager {
}
