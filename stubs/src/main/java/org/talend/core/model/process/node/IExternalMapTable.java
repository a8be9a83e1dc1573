// Stand-in for the host studio's IExternalMapTable (org.talend.core.model.process.node): a table of a mapper node.
package org.talend.core.model.process.node;

import java.util.List;

public interface IExternalMapTable {

    String getName();

    List<? extends IExternalMapEntry> returnTableEntries();
}
