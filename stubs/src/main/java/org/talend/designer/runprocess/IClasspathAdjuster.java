// Stand-in for the host studio's IClasspathAdjuster (org.talend.designer.runprocess): a plug-in's say in the
// libraries and resources of a job being built.
package org.talend.designer.runprocess;

import java.util.Set;

import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.process.IProcess;

public interface IClasspathAdjuster {

    void initialize();

    void collectInfo(IProcess process, Set<ModuleNeeded> neededModules);

    Set<ModuleNeeded> adjustClassPath(IProcess process, Set<ModuleNeeded> neededModules);

    Set<ModuleNeeded> adjustClassPath(Set<ModuleNeeded> neededModules);
}
