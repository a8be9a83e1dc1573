// Stand-in for the host studio's JobletProcessItem (org.talend.core.model.properties): an item holding a joblet.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface JobletProcessItem extends Item {

    ProcessType getJobletProcess();

    void setJobletProcess(ProcessType value);
}
