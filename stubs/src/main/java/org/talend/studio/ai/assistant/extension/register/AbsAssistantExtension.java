// Stand-in for the host studio's AbsAssistantExtension (org.talend.studio.ai.assistant.extension.register).
package org.talend.studio.ai.assistant.extension.register;

public abstract class AbsAssistantExtension {
}
