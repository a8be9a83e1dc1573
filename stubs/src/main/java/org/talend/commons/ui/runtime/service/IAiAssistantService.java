// Stand-in for the host studio's IAiAssistantService (org.talend.commons.ui.runtime.service).
package org.talend.commons.ui.runtime.service;

public interface IAiAssistantService {
}
