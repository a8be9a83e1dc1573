// Stand-in for the host studio's FileKnowledgeDefinition (org.talend.studio.ai.assistant.extension.knowledge): a
// knowledge document that is a file of a plug-in.
package org.talend.studio.ai.assistant.extension.knowledge;

public class FileKnowledgeDefinition implements IKnowledgeDefinition {

    private String resourceId;

    private String simpleDescription;

    private String bundleId;

    private String contentFilePath;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    public String getSimpleDescription() {
        return simpleDescription;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    /** Builds a definition. */
    public static class Builder {

        private final FileKnowledgeDefinition definition = new FileKnowledgeDefinition();

        public Builder setResourceId(String resourceId) {
            definition.resourceId = resourceId;
            return this;
        }

        public Builder setSimpleDescription(String simpleDescription) {
            definition.simpleDescription = simpleDescription;
            return this;
        }

        public Builder setBundleId(String bundleId) {
            definition.bundleId = bundleId;
            return this;
        }

        public Builder setContentFilePath(String contentFilePath) {
            definition.contentFilePath = contentFilePath;
            return this;
        }

        public FileKnowledgeDefinition build() {
            return definition;
        }
    }
}
