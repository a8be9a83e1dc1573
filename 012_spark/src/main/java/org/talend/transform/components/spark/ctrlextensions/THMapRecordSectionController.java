/*
 * Section controller for tHMapRecord. On a map parameter update, it goes from the edited node
 * through the node's external TDM provider to the current TDM node, and lets the record component
 * react to the new map selection.
 */
package org.talend.transform.components.spark.ctrlextensions;

import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.transform.components.extensions.MapController;
import org.talend.transform.components.spark.ITDMExternalNode;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;

public class THMapRecordSectionController extends MapController {

    public THMapRecordSectionController(IDynamicProperty dp) {
        super(dp);
    }

    protected void handleMapParameterUpdate() {
        IExternalNode externalNode = ((INode) elem).getExternalNode();
        // An element whose external node is not a TDM provider, including one with a null external
        // node, is left untouched.
        if (!(externalNode instanceof TDMExternalNodeProvider)) {
            return;
        }
        ITDMExternalNode tdmExternalNode = ((TDMExternalNodeProvider) externalNode).getCurrentTDMNode();
        if (tdmExternalNode instanceof THMapRecordComponent) {
            ((THMapRecordComponent) tdmExternalNode).handleMapSelection();
        }
    }
}
