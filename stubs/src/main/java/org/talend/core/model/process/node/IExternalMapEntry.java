// Stand-in for the host studio's IExternalMapEntry (org.talend.core.model.process.node): an entry of a mapper table.
package org.talend.core.model.process.node;

public interface IExternalMapEntry {

    String getName();

    String getExpression();
}
