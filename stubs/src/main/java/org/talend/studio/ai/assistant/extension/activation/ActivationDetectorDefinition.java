// Stand-in for the host studio's ActivationDetectorDefinition (org.talend.studio.ai.assistant.extension.activation): the detectors
// that activate some agents of the AI assistant.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.List;

public class ActivationDetectorDefinition implements IActivationDetectorDefinition {

    private final String id;

    private final List<String> agentIds;

    private final List<AbsActivationDetector> detectors;

    public ActivationDetectorDefinition(String id, List<String> agentIds, List<AbsActivationDetector> detectors) {
        this.id = id;
        this.agentIds = agentIds;
        this.detectors = detectors;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<String> getAgentIds() {
        return agentIds;
    }

    @Override
    public List<AbsActivationDetector> getDetectors() {
        return detectors;
    }
}
