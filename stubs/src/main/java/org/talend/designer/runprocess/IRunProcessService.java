// Stand-in for the host studio's IRunProcessService (org.talend.designer.runprocess).
package org.talend.designer.runprocess;

public interface IRunProcessService {
}
