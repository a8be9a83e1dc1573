// Stand-in for the host studio's FileAiAgentDefinition (org.talend.studio.ai.assistant.extension.agent.ai).
package org.talend.studio.ai.assistant.extension.agent.ai;

public class FileAiAgentDefinition {
}
