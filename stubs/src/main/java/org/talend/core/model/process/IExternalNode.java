// Stand-in for the host studio's IExternalNode (org.talend.core.model.process): a node whose editor and data
// belong to a plug-in.
package org.talend.core.model.process;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.components.IODataComponent;

public interface IExternalNode extends INode {

    void initialize();

    int open(Display display);

    int open(Composite parent);

    List<Problem> getProblems();

    IExternalData getExternalData();

    void setExternalData(IExternalData externalData);

    IExternalData getTMapExternalData();

    IMapperModel getInternalMapperModel();

    void setInternalMapperModel(IMapperModel mapperModel);

    IComponentDocumentation getComponentDocumentation(String componentName, String tempFolderPath);

    void metadataInputChanged(IODataComponent dataComponent, String connectionToApply);

    void metadataOutputChanged(IODataComponent dataComponent, String connectionToApply);

    void addInput(IConnection connection);

    void removeInput(IConnection connection);

    void addOutput(IConnection connection);

    void removeOutput(IConnection connection);

    void renameInputConnection(String oldName, String newName);

    void renameOutputConnection(String oldName, String newName);

    void renameData(String oldName, String newName);

    boolean hasConnectionUpdates();

    INode getOriginalNode();

    void setOriginalNode(INode originalNode);

    String escapeString(String str);
}
