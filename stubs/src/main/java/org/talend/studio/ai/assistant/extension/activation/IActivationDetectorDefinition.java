// Stand-in for the host studio's IActivationDetectorDefinition
// (org.talend.studio.ai.assistant.extension.activation): a plug-in's activation of AI assistant agents.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.List;

public interface IActivationDetectorDefinition {

    String getId();

    List<String> getAgentIds();

    List<AbsActivationDetector> getDetectors();
}
