// Stand-in for the host studio's IActivationDetectorDefinition (org.talend.studio.ai.assistant.extension.activation).
package org.talend.studio.ai.assistant.extension.activation;

public interface IActivationDetectorDefinition {
}
