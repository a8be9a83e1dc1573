// Stand-in for the host studio's ActivationDetectorDefinition (org.talend.studio.ai.assistant.extension.activation).
package org.talend.studio.ai.assistant.extension.activation;

public class ActivationDetectorDefinition {
}
