// Stand-in for the host studio's ProcessItem (org.talend.core.model.properties): an item holding a job.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface ProcessItem extends Item {

    ProcessType getProcess();

    void setProcess(ProcessType value);
}
