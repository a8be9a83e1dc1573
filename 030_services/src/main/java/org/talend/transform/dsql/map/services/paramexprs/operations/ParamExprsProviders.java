/*
 * Builds the ParamExprsProvider strategies used by ImpactedParamExprs, each querying the services'
 * parameterized expressions for the names passed as params. One provider finds holders of deleted
 * expressions. One finds expressions referencing the first name. One finds holders of
 * unknown-function errors for the first name or, in multi mode, for every name. MULTI and SINGLE
 * name the boolean passed to the unknown-function factory.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.paramexprs.operations.ImpactedParamExprs.ParamExprsProvider;

public class ParamExprsProviders {

    public static final boolean MULTI = true;

    public static final boolean SINGLE = false;

    public static ParamExprsProvider getParamExprsProviderForDeletedParamExprs() {
        return new ParamExprsProvider() {

            @Override
            public boolean hasImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                // Always reports an impact, so setup always calls getImpactedParamExprs and relies
                // on an empty result to leave nothing impacted.
                return true;
            }

            @Override
            public Set<String> getImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                Set<String> impactedSet = new HashSet<>();

                // Holds the deleted names, so a holder that is itself being deleted is not
                // reported.
                Set<String> set = new HashSet<>();

                for (String name : params) {
                    // deleted paramExpr names are compared case insensitively
                    set.add(name.toLowerCase());
                }

                // For each deleted name, collects its holders (recursion flag true) and keeps
                // those outside the deleted set. For example, deleting A and B, where B and C
                // reference A, reports only C.
                for (String name : params) {
                    if (dsqlMapServices.getDsqlParameterizedExpressions().isReferencedByParamExprs(name, true)) {
                        Set<String> holders = dsqlMapServices.getDsqlParameterizedExpressions().getParamExprHolderKeys(
                                name, true);

                        for (String holder : holders) {
                            if (!set.contains(holder.toLowerCase())) {
                                // The holder keeps its own case in the result; only the comparison
                                // ignores case.
                                impactedSet.add(holder);
                            }
                        }
                    }
                }

                return impactedSet;
            }
        };
    }

    /**
     * Only params[0] is used, and excludeRecursion goes unchanged to both the check and the lookup
     * so the two agree.
     */
    public static ParamExprsProvider getReferencedByParamExprsProvider(final boolean excludeRecursion) {
        return new ParamExprsProvider() {

            @Override
            public boolean hasImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                return dsqlMapServices.getDsqlParameterizedExpressions()
                        .isReferencedByParamExprs(params[0], excludeRecursion);
            }

            @Override
            public Set<String> getImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                return dsqlMapServices.getDsqlParameterizedExpressions().getParamExprHolderKeys(params[0],
                        excludeRecursion);
            }
        };
    }

    /**
     * Returns a provider of the paramExprs holding unknown function errors for the given paramExpr names. With
     * {@code multi} every given name is checked, otherwise only the first one.
     */
    public static ParamExprsProvider getUnknownFunctionErrorParamExprsProvider(final boolean multi) {
        if (multi) {
            return new ParamExprsProvider() {

                @Override
                public boolean hasImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                    // True when at least one name has unknown function errors; the lookup below
                    // then gathers holders only for those names.
                    return Arrays.stream(params).anyMatch(
                            n -> dsqlMapServices.getDsqlParameterizedExpressions().hasUnknownFunctionErrors(n));
                }

                @Override
                public Set<String> getImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                    Set<String> impactedSet = new HashSet<>();

                    for (String name : params) {
                        if (dsqlMapServices.getDsqlParameterizedExpressions().hasUnknownFunctionErrors(name)) {
                            List<String> impacted = dsqlMapServices.getDsqlParameterizedExpressions()
                                    .getUnknownFunctionErrorHolderNames(name);
                            // Holders from different names are unioned, so a holder shared by two
                            // names appears once.
                            impactedSet.addAll(impacted);
                        }
                    }

                    return impactedSet;
                }

            };
        } else {
            return new ParamExprsProvider() {

                @Override
                public boolean hasImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                    return dsqlMapServices.getDsqlParameterizedExpressions().hasUnknownFunctionErrors(params[0]);
                }

                @Override
                public Set<String> getImpactedParamExprs(DsqlMapServices dsqlMapServices, String... params) {
                    List<String> impacted = dsqlMapServices.getDsqlParameterizedExpressions()
                            .getUnknownFunctionErrorHolderNames(params[0]);

                    // Copying the list into a set drops duplicate holder names.
                    return new HashSet<>(impacted);
                }

            };
        }

    }

}
