// Stand-in for the host studio's IExternalData (org.talend.core.model.process): the data a plug-in node keeps.
package org.talend.core.model.process;

import java.util.List;

import org.talend.core.model.process.node.IExternalMapTable;

public interface IExternalData {

    List<? extends IExternalMapTable> getVarsTables();
}
