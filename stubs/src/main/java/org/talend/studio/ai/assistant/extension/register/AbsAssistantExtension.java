// Stand-in for the host studio's AbsAssistantExtension (org.talend.studio.ai.assistant.extension.register): a
// plug-in's knowledge, agents and activations for the studio's AI assistant.
package org.talend.studio.ai.assistant.extension.register;

import java.util.List;

import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.knowledge.IKnowledgeDefinition;

public abstract class AbsAssistantExtension {

    public abstract List<IKnowledgeDefinition> getKnowledgeDefinitions();

    public abstract List<IAgentDefinition> getAgentDefinitions();

    public abstract List<IActivationDetectorDefinition> getActivationDetectorDefinitions();
}
