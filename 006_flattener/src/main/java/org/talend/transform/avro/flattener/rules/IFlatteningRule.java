package org.talend.transform.avro.flattener.rules;

import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.analysis.AnalysisModel;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;

/**
 * Define a flattening rule
 * 
 *
 */
public interface IFlatteningRule {

    /**
     * This rule is enabled in current configuration ?
     * 
     * @param config
     * @param params
     * @return
     */
    boolean isEnabled(FlattenerConfig config, FlatteningRuleParams params);

    /**
     * Initialize flattening rule  : for instance intialize cache and model specific properties 
     * 
     * @param config
     * @param params
     */
    void init(FlattenerConfig config, AnalysisModel model, FlatteningRuleParams params);

    /**
     * This rule apply to current node ? If not, this rule will not be apply on this node.
     * 
     * @param node
     * @param params
     * @return
     */
    boolean isRelevant(AnalysisModelNode node, FlatteningRuleParams params);

    /**
     * Apply rule on a node
     * 
     * @param node
     * @param params
     */
    void apply(AnalysisModelNode node, FlatteningRuleParams params);
}
