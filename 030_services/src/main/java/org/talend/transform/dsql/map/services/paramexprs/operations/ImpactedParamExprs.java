/*
 * Computes and holds the names of parameterized expressions affected by a change, as reported by a
 * pluggable ParamExprsProvider. setup must run before the other accessors: it asks the provider
 * whether anything is impacted, and only then fetches the names into a private copy. A null or
 * empty result leaves the set null. The array helpers and merge turn the set into String arrays
 * for callers.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.HashSet;
import java.util.Set;

import org.talend.transform.dsql.map.services.DsqlMapServices;

public class ImpactedParamExprs {

    private ParamExprsProvider provider;

    /**
     * Stays null until setup receives a non-empty set; hasImpactedParamExprs is the check for that
     * state.
     */
    private Set<String> impactedParamExprNames;

    public ImpactedParamExprs(ParamExprsProvider provider) {
        this.provider = provider;
    }

    public void setup(DsqlMapServices dsqlMapServices, String... params) {
        if (provider.hasImpactedParamExprs(dsqlMapServices, params)) {
            Set<String> provided = provider.getImpactedParamExprs(dsqlMapServices, params);

            if (provided != null && !provided.isEmpty()) {
                impactedParamExprNames = new HashSet<>(provided);
            }
        }
    }

    public boolean hasImpactedParamExprs() {
        if (impactedParamExprNames != null && !impactedParamExprNames.isEmpty()) {
            return true;
        }

        return false;
    }

    public Set<String> getImpactedParamExprNames() {
        return impactedParamExprNames;
    }

    public String[] getImpactedAsArray() {
        return impactedParamExprNames != null
                ? impactedParamExprNames.toArray(new String[impactedParamExprNames.size()])
                : null;
    }

    /**
     * Prepends first to the impacted names, e.g. first "a" with impacted {b, c} yields an array of
     * length 3 starting with "a".
     */
    public String[] getImpactedAsArray(String first) {
        String[] impactedArray = getImpactedAsArray();

        String[] names = new String[impactedArray.length + 1];

        names[0] = first;
        System.arraycopy(impactedArray, 0, names, 1, impactedArray.length);

        return names;
    }

    /**
     * Union of both instances' names without duplicates; returns an empty array, not null, when
     * neither has any.
     */
    public static String[] merge(ImpactedParamExprs impactedParamExprs1, ImpactedParamExprs impactedParamExprs2) {
        Set<String> set = new HashSet<>();

        if (impactedParamExprs1.hasImpactedParamExprs()) {
            set.addAll(impactedParamExprs1.getImpactedParamExprNames());
        }

        if (impactedParamExprs2.hasImpactedParamExprs()) {
            set.addAll(impactedParamExprs2.getImpactedParamExprNames());
        }

        return set.toArray(new String[set.size()]);
    }

    public static interface ParamExprsProvider {

        boolean hasImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params);

        Set<String> getImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params);

    }

}
