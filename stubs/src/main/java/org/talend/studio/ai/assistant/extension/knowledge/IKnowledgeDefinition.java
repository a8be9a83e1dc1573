// Stand-in for the host studio's IKnowledgeDefinition (org.talend.studio.ai.assistant.extension.knowledge): a
// document the AI assistant's agents may read.
package org.talend.studio.ai.assistant.extension.knowledge;

public interface IKnowledgeDefinition {

    String getResourceId();
}
