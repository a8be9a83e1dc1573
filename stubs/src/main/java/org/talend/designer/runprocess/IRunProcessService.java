// Stand-in for the host studio's IRunProcessService (org.talend.designer.runprocess): runs jobs and keeps their
// generated Java projects.
package org.talend.designer.runprocess;

import org.talend.core.IService;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

public interface IRunProcessService extends IService {

    /** The job of the active editor, or null. */
    IProcess getActiveProcess();

    ITalendProcessJavaProject getTalendJobJavaProject(Property property);
}
