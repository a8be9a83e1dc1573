// Stand-in for the host studio's AbsActivationDetector (org.talend.studio.ai.assistant.extension.activation): tells
// which agents of the AI assistant the focused items call for.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.List;

import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public abstract class AbsActivationDetector {

    /** The ids of the agents to activate. */
    public List<String> detect(IFocusedItems focusedItems) {
        return detectAgents(focusedItems);
    }

    protected abstract List<String> detectAgents(IFocusedItems focusedItems);
}
