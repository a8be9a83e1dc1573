// Stand-in for the host's node framework: the listener the studio registers for the lifecycle of main nodes
package com.valtano.base;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface MainNodeListener {

    void init(ExternalNodeListener listener);

    void beforeImport();

    boolean beforeCreate(IFile file, boolean importing);

    void created(BaseMainNode node);

    void modified(BaseMainNode node);

    void save(IProgressMonitor pm, List<BaseMainNodeWrapper> nodes);

    void delete(IProgressMonitor pm, List<BaseMainNode> nodes);

    void postSave(IProgressMonitor pm, List<BaseMainNodeWrapper> nodes);

    ExternalNodeListener getExternalNodeListener();

    void beforeObjectFetch(IFile resource);

    boolean beforeEditorOpen(IFile file);

    void addCreatedNodePathListener(ICreatedNodePathListener listener);

    void removeCreatedNodePathListener(ICreatedNodePathListener listener);
}
