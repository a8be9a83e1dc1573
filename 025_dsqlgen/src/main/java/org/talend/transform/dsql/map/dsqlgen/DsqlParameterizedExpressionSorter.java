package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * Orders parameterized expressions so that each one comes after every valid expression it calls.
 * Names are compared in lower case.
 */
public class DsqlParameterizedExpressionSorter {

    private DsqlParamExprInfoProvider provider;

    public DsqlParameterizedExpressionSorter(DsqlParamExprInfoProvider provider) {
        this.provider = provider;
    }

    protected DSQLMap getDsqlMap() {
        return provider.getDsqlMap();
    }

    protected boolean hasParamExprValidContent(String paramExprName) {
        return provider.hasParamExprValidContent(paramExprName);
    }

    protected boolean hasParamExprParamExprCallRefs(String paramExprName) {
        return provider.hasParamExprParamExprCallRefs(paramExprName);
    }

    protected List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName) {
        return provider.getParamExprCallRefs(paramExprName);
    }

    /**
     * Sort all parameterized expressions, to guarantee all called parameterized expressions generated before parameterized
     * expressions which use these called parameterized expressions.
     * 
     * @return list of parameterized expressions (all named lower case)
     */
    public List<String> sort() {
        List<String> result = new ArrayList<>();

        DSQLMap dsqlMap = getDsqlMap();

        String[] paramExprNames = dsqlMap.getAllParameterizedExprNames();
        // With no expressions defined, the result is an empty list.
        if (paramExprNames == null || paramExprNames.length <= 0) {
            return result;
        }

        boolean sort = true;

        List<String> paramExprList = new ArrayList<>();
        // Expressions without valid content are dropped here and never appear in the result.
        for (String paramExprName : paramExprNames) {
            // filter invalid parameterized expression
            if (hasParamExprValidContent(paramExprName)) {
                paramExprList.add(paramExprName.toLowerCase());
            } // END invalid parameterized expression
        } // END for paramExprName

        List<String> candidates = new ArrayList<>();
        List<String> pendingParamExprs = new ArrayList<>();

        // Each round moves every expression whose valid callees are all in result already. For
        // example, if a calls b and b calls c, the rounds give [c], then [b], then [a].
        while (sort) {
            candidates.clear();
            pendingParamExprs.clear();

            // From here on the provider is queried with lower-cased names, while the filter above
            // passed the original names.
            for (String paramExprName : paramExprList) {
                // valid parameterized expression

                if (!hasParamExprParamExprCallRefs(paramExprName)) {
                    // no call refs, add into candidates
                    candidates.add(paramExprName.toLowerCase());
                    continue;
                }

                // has call refs, iterate all refs to check
                List<DsqlParamExprCallRef> callRefs = getParamExprCallRefs(paramExprName);
                boolean isCandidate = true;
                for (DsqlParamExprCallRef callRef : callRefs) {
                    String name = callRef.getCallRefName();
                    if (hasParamExprValidContent(name)) {
                        // The check is against result, not candidates, so a callee chosen in this
                        // same round still delays its caller to the next round. Calls to
                        // expressions without valid content are ignored.
                        if (!result.contains(name.toLowerCase())) {
                            // not exists in result, the parameterized expression will not be chosen
                            isCandidate = false;
                            pendingParamExprs.add(paramExprName.toLowerCase());
                            break;
                        }
                    }
                }
                if (isCandidate) {
                    // valid parameterized expression
                    candidates.add(paramExprName.toLowerCase());
                } // END valid parameterized expression

            } // END for paramExprName

            // A round with no candidates ends the loop. Whatever is left calls itself or takes
            // part in a cycle.
            if (candidates.isEmpty()) {
                sort = false;
            } else {
                result.addAll(candidates);
                // Both lists hold lower-cased names, so removeAll matches them.
                paramExprList.removeAll(candidates);
            }

        } // END sort

        // The final round chose nothing, so pending holds every remaining expression in input
        // order. For example, x and y calling each other are appended last.
        if (!pendingParamExprs.isEmpty()) {
            // add unresolved parameterized expressions into result
            result.addAll(pendingParamExprs);
        }

        return result;
    }

    public static interface DsqlParamExprInfoProvider {

        DSQLMap getDsqlMap();

        boolean hasParamExprValidContent(String paramExprName);

        boolean hasParamExprParamExprCallRefs(String paramExprName);

        List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName);

    }

}
