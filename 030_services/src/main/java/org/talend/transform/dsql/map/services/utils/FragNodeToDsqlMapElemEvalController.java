/*
 * Receives callbacks while fragment nodes are evaluated against DSQL map elements: assignments,
 * multi-condition assignments, and from clauses targeting arrays or maps. It also inherits the
 * copy-listener callbacks.
 */
package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapMap;

/**
 * DSQLMap services fragment node evaluation controller.
 * 
 */
public interface FragNodeToDsqlMapElemEvalController extends DsqlMapElemUtils.DSQLMapElemCopyListener {

    void onVisitedAssignContentNode(DSQLMapElem mapElem, AssignContentNode assignNode);

    void onVisitedMultiCondAssignContentNode(DSQLMapElem mapElem, MultiConditionAssignContentNode multiCondAssignNode);

    /**
     * Array and map targets get separate callbacks, each given the select node together with its
     * from node.
     */
    void onVisitedFromArrayNode(DSQLMapArray arrayElem, SelectNode selectNode, FromNode fromNode);

    void onVisitedFromMapNode(DSQLMapMap mapElem, SelectNode selectNode, FromNode fromNode);
}
