// Stand-in for the host studio's ModuleNeeded (org.talend.core.model.general).
package org.talend.core.model.general;

public class ModuleNeeded {
}
