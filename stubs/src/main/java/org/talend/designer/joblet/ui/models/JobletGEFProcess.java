// Stand-in for the host studio's JobletGEFProcess (org.talend.designer.joblet.ui.models).
package org.talend.designer.joblet.ui.models;

public class JobletGEFProcess {
}
