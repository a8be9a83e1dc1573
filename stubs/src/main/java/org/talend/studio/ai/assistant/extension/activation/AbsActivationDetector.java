// Stand-in for the host studio's AbsActivationDetector (org.talend.studio.ai.assistant.extension.activation).
package org.talend.studio.ai.assistant.extension.activation;

public abstract class AbsActivationDetector {
}
