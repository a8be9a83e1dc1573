/*
 * Decides which AI assistant agents to activate for the current focus. If any focused job node's
 * component is named tDSQL4Json or DSQL4Json, ignoring case, it returns the DSQL generator agent
 * id from TransformAIAssistantExtension; otherwise it returns an empty list.
 */
package org.talend.transform.views.ai.assistant;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.commons.ui.runtime.service.IAiAssistantService;
import org.talend.core.model.components.IComponent;
import org.talend.studio.ai.assistant.extension.activation.AbsActivationDetector;
import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public class TDsql4JsonActivator extends AbsActivationDetector {

    @Override
    protected List<String> detectAgents(IFocusedItems focusedItems) {

        // activate the DSQL generator agent when a tDSQL4Json node is focused
        Set<String> agents = new HashSet<>();

        Collection<IAiAssistantService.IFocusedItem> items = focusedItems.getItems();
        if (items != null) {
            for (IAiAssistantService.IFocusedItem item : items) {
                // Only job-node items are examined. The component is read from the focused
                // object's map under the component key, and values that are not an IComponent are
                // ignored.
                Object objectType = item.getObjectType();
                if (IAiAssistantService.IFocusedItem.Types.JobNodeId.equals(objectType)) {
                    Map<Object, Object> focusedObject = item.getFocusedObject();
                    Object compObj = focusedObject.get(IAiAssistantService.IFocusedItem.Keys.component);
                    if (compObj instanceof IComponent) {
                        IComponent comp = (IComponent) compObj;
                        if ("tDSQL4Json".equalsIgnoreCase(comp.getName())
                                || "DSQL4Json".equalsIgnoreCase(comp.getName())) {
                            // trigger by comp type
                            agents.add(TransformAIAssistantExtension.AGENT_ID);
                            // One match is enough because only one agent can be added, so the
                            // remaining items are not scanned.
                            break;
                        }
                    }
                }
            }
        }

        // Copies the set into a new list. The list is empty when the items collection is null or
        // nothing matched.
        return new LinkedList<>(agents);
    }
}
