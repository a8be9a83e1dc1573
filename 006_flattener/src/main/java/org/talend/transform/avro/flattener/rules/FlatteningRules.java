package org.talend.transform.avro.flattener.rules;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.analysis.AnalysisModel;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;

/**
 * Define the algorithm of the flattening process
 * 
 *
 */
public class FlatteningRules {
    private FlattenerConfig _config;
    private List<IFlatteningRule> _rules = new ArrayList<>();
    /**
     * One params instance is shared by every rule and every applyRules call, so counters such as
     * nbrOfOutput accumulate across them.
     */
    private FlatteningRuleParams _flatteningParams = new FlatteningRuleParams();

    public static FlatteningRules getDefaultFlatteningRules(FlattenerConfig config) {
        // The default setup registers only MainBranchRule.
        FlatteningRules flatteningRules = new FlatteningRules(config);

        // Build the main branch
        flatteningRules.registerRule(new MainBranchRule());

        return flatteningRules;
    }

    public FlatteningRules(FlattenerConfig config) {
        _config = config;
    }

    public void registerRule(IFlatteningRule rule) {
        _rules.add(rule);
    }

    public void unregisterRule(IFlatteningRule rule) {
        _rules.remove(rule);
    }

    /**
     * Analyze the model and apply the flattening rules on each node if relevant
     * - Loop on flattening rules : init of flattening rule, then apply it starting from root node
     * 
     * @param model
     */
    public void applyRules(AnalysisModel model) {
        AnalysisModelNode root = model.getRoot();

        // Rules run in registration order. Each one is initialised and then gets a full pass from
        // the root before the next rule starts.
        for (IFlatteningRule rule : _rules) {
            if (rule.isEnabled(_config, _flatteningParams)) {
                rule.init(_config, model, _flatteningParams);
                root.apply(rule, _flatteningParams);
            }
        }
    }
}
