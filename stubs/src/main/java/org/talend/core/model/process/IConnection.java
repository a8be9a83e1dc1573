// Stand-in for the host studio's IConnection (org.talend.core.model.process): a link between two job nodes.
package org.talend.core.model.process;

import org.talend.core.model.metadata.IMetadataTable;

public interface IConnection extends IElement {

    String getName();

    String getUniqueName();

    String getMetaName();

    IMetadataTable getMetadataTable();

    INode getSource();

    INode getTarget();

    EConnectionType getLineStyle();

    String getConnectorName();

    int getInputId();

    boolean isActivate();
}
