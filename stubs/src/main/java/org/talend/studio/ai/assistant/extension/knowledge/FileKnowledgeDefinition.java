// Stand-in for the host studio's FileKnowledgeDefinition (org.talend.studio.ai.assistant.extension.knowledge).
package org.talend.studio.ai.assistant.extension.knowledge;

public class FileKnowledgeDefinition {
}
