// Stand-in for the host studio's IAgentDefinition (org.talend.studio.ai.assistant.extension.agent): an agent of the
// AI assistant.
package org.talend.studio.ai.assistant.extension.agent;

public interface IAgentDefinition {

    String getId();
}
