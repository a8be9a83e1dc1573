// Stand-in for the host studio's IFocusedItems (org.talend.studio.ai.assistant.extension.model): what the AI
// assistant looks at.
package org.talend.studio.ai.assistant.extension.model;

import java.util.Collection;

import org.talend.commons.ui.runtime.service.IAiAssistantService;

public interface IFocusedItems {

    Collection<IAiAssistantService.IFocusedItem> getItems();
}
