// Stand-in for the host studio's IProcess2 (org.talend.core.model.process): a job stored in the repository.
package org.talend.core.model.process;

import org.talend.core.model.properties.Property;

public interface IProcess2 extends IProcess {

    Property getProperty();

    boolean isRefactoringToJoblet();

}
