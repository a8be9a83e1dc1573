// Stand-in for the host studio's IKnowledgeDefinition (org.talend.studio.ai.assistant.extension.knowledge).
package org.talend.studio.ai.assistant.extension.knowledge;

public interface IKnowledgeDefinition {
}
