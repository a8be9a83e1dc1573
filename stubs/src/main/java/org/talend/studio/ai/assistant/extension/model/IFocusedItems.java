// Stand-in for the host studio's IFocusedItems (org.talend.studio.ai.assistant.extension.model).
package org.talend.studio.ai.assistant.extension.model;

public interface IFocusedItems {
}
