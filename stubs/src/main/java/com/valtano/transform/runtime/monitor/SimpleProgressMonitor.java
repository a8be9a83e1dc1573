// Stand-in for the host's progress monitor adapters: a progress monitor of the project on an Eclipse monitor, made with new
package com.valtano.transform.runtime.monitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SimpleProgressMonitor extends StandardProgressMonitor {

    public SimpleProgressMonitor(IProgressMonitor monitor) {
        super(SubMonitor.convert(monitor));
    }
}
