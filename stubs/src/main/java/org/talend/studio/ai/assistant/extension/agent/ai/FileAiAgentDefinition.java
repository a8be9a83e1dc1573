// Stand-in for the host studio's FileAiAgentDefinition (org.talend.studio.ai.assistant.extension.agent.ai): an agent
// of the AI assistant whose prompt is a file of a plug-in.
package org.talend.studio.ai.assistant.extension.agent.ai;

import java.util.List;

import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;

public class FileAiAgentDefinition implements IAgentDefinition {

    private String id;

    private String name;

    private String description;

    private String bundleId;

    private String promptPath;

    private List<String> parentAgentIds;

    private List<String> knowledgeIds;

    private List<String> toolIds;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getPromptPath() {
        return promptPath;
    }

    public List<String> getParentAgentIds() {
        return parentAgentIds;
    }

    public List<String> getKnowledgeIds() {
        return knowledgeIds;
    }

    public List<String> getToolIds() {
        return toolIds;
    }

    /** Builds a definition. */
    public static class Builder {

        private final FileAiAgentDefinition definition = new FileAiAgentDefinition();

        public Builder setId(String id) {
            definition.id = id;
            return this;
        }

        public Builder setName(String name) {
            definition.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            definition.description = description;
            return this;
        }

        public Builder setBundleId(String bundleId) {
            definition.bundleId = bundleId;
            return this;
        }

        public Builder setPromptPath(String promptPath) {
            definition.promptPath = promptPath;
            return this;
        }

        public Builder setParentAgentIds(List<String> parentAgentIds) {
            definition.parentAgentIds = parentAgentIds;
            return this;
        }

        public Builder setKnowledgeIds(List<String> knowledgeIds) {
            definition.knowledgeIds = knowledgeIds;
            return this;
        }

        public Builder setToolIds(List<String> toolIds) {
            definition.toolIds = toolIds;
            return this;
        }

        public FileAiAgentDefinition build() {
            return definition;
        }
    }
}
