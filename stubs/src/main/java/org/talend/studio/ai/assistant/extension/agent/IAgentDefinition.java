// Stand-in for the host studio's IAgentDefinition (org.talend.studio.ai.assistant.extension.agent).
package org.talend.studio.ai.assistant.extension.agent;

public interface IAgentDefinition {
}
