// Stand-in for the host studio's IAiAssistantService (org.talend.commons.ui.runtime.service): the AI assistant of
// the studio, here only the items it can focus on.
package org.talend.commons.ui.runtime.service;

import java.util.Map;

public interface IAiAssistantService {

    /** An object of the studio the assistant looks at (a job node, an item). */
    interface IFocusedItem {

        enum Types {
            JobNodeId,
            ItemId
        }

        enum Keys {
            component,
            node
        }

        Object getObjectType();

        Map<Object, Object> getFocusedObject();
    }
}
