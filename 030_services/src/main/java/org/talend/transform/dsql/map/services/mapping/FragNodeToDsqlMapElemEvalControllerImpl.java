package org.talend.transform.dsql.map.services.mapping;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.virtual.DsqlModelObject;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExternalNodeEvaluator;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.services.utils.FragNodeToDsqlMapElemEvalController;

/**
 * Records, for each generated DSQL map element id, the query fragment it was built from, so later
 * passes can check mapping expression types and array references. As an external node evaluator it
 * yields nothing for sub queries and an unknown element for parameterized calls.
 */
public class FragNodeToDsqlMapElemEvalControllerImpl implements FragNodeToDsqlMapElemEvalController, DsqlMapElemExternalNodeEvaluator {

    private DsqlMapServices dsqlMapServices;

    /**
     * The map to keep the generated DSQL Map Elements' ID and their linked model
     */
    private Map<String, DsqlModelObject> uid2model = new HashMap<>();

    public FragNodeToDsqlMapElemEvalControllerImpl(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    /**
     * Returns the live map, not a copy. Callers see later visits and copies, and any change they
     * make affects this controller.
     */
    public Map<String, DsqlModelObject> getUid2model() {
        return uid2model;
    }

    @Override
    public void onVisitedAssignContentNode(DSQLMapElem mapElem, AssignContentNode assignContentNode) {
        // keep just a reference to the processed AssignContentNode for further analysis
        uid2model.put(mapElem.getId(), new DsqlModelObject(mapElem, assignContentNode));
    }

    @Override
    public void onVisitedMultiCondAssignContentNode(DSQLMapElem mapElem, MultiConditionAssignContentNode multiCondAssignContentNode) {
        // keep just a reference to the processed MultiConditionAssignContentNode for further analysis
        // only when this is not an unknown and is a primitive or a choice of primitives
        if (!DsqlMapElemUtils.isUnknownRef(mapElem) && (DSQLMapModelUtils.isPrimitive(mapElem, dsqlMapServices.getDsqlMapIdResolver())
                || DSQLMapModelUtils.isChoiceOfPrimitives(mapElem, dsqlMapServices.getDsqlMapIdResolver()))) {
            // Elements that fail this test get no entry, so a later lookup by their id finds
            // nothing.
            uid2model.put(mapElem.getId(), new DsqlModelObject(mapElem, multiCondAssignContentNode));
        }
    }

    @Override
    public void onVisitedFromArrayNode(DSQLMapArray array, SelectNode selectNode, FromNode fromNode) {
        DsqlModelObject dsqlModelObject = null;
        // Arrays of primitives keep their whole SELECT, wrapped as a query. Every other array
        // keeps only FROM, ORDER BY, LIMIT and OFFSET.
        if (DSQLMapModelUtils.isArrayOfPrimitive(array, null)) {
            // keep just a reference to the processed SelectNode
            // for further analysis, in order to check mapping expression types
            // for array type, we save the select node as a query that can be further used
            // to analyze mapping expression types
            QueryNode queryNode = new QueryNode();
            queryNode.addSelectNode(selectNode);
            dsqlModelObject = new DsqlModelObject(array, queryNode);
        } else {
            // keep just a reference to FROM, ORDER BY, LIMIT and OFFSET
            // for further analysis, in order to check the array references and their types

            // create new PartialQueryNode to wrap FROM, ORDER BY, LIMIT and OFFSET
            PartialQueryNode partialQueryNode = new PartialQueryNode();
            partialQueryNode.setFromNode(fromNode);

            // add Order By nodes if defined
            if (selectNode.hasOrderByNode()) {
                selectNode.getOrderByNodes().stream().forEach(o -> {
                    partialQueryNode.addOrderByNode(o);
                });
            }

            // set LIMIT parameter if defined
            if (selectNode.hasLimitNode()) {
                partialQueryNode.setLimitNode(selectNode.getLimitNode());
            }

            // set OFFSET parameter if defined
            if (selectNode.hasOffsetNode()) {
                partialQueryNode.setOffsetNode(selectNode.getOffsetNode());
            }

            dsqlModelObject = new DsqlModelObject(array, partialQueryNode);
        }
        if (dsqlModelObject != null) {
            uid2model.put(array.getId(), dsqlModelObject);
        }
    }

    @Override
    public void onVisitedFromMapNode(DSQLMapMap map, SelectNode selectNode, FromNode fromNode) {
        // use the Array method
        onVisitedFromArrayNode(map.getEntries(), selectNode, fromNode);
    }

    @Override
    public void onDSQLMapElemCopied(DSQLMapElem source, DSQLMapElem copy) {
        // get the node of the source and put it under the copied uid
        DsqlModelObject modelObject = uid2model.get(source.getId());
        if (modelObject != null) {
            uid2model.put(copy.getId(), modelObject);
        }
    }

    @Override
    public DSQLMapElem evaluate(SubQueryELNode subQueryNode, InputDsqlMapContext inputContext) {
        // sub queries are not evaluated here
        return null;
    }

    @Override
    public DSQLMapElem evaluate(MqlParameterizedWithCallNode paramCallNode, InputDsqlMapContext inputContext) {
        // generate an unknown DSQL element with no model node associated to
        return DsqlMapElemUtils.getUnknownRef(dsqlMapServices.getDsqlMap().getFactory());
    }

}
