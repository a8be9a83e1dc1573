// Stand-in for the host studio's JobletGEFProcess (org.talend.designer.joblet.ui.models): a joblet in the designer,
// which can be in the middle of being made from part of a job.
package org.talend.designer.joblet.ui.models;

import org.talend.core.model.properties.Property;
import org.talend.designer.core.ui.editor.process.Process;

public class JobletGEFProcess extends Process {

    private boolean refactoringToJoblet;

    public JobletGEFProcess(Property property) {
        super(property);
    }

    @Override
    public boolean isRefactoringToJoblet() {
        return refactoringToJoblet;
    }

    public void setRefactoringToJoblet(boolean refactoringToJoblet) {
        this.refactoringToJoblet = refactoringToJoblet;
    }
}
