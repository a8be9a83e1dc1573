// Stand-in for the host studio's Project (org.talend.core.model.general).
package org.talend.core.model.general;

public class Project {
}
