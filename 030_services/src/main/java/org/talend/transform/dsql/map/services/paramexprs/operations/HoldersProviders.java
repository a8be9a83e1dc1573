package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Static utility class defining {@link ParamExprHolders.HoldersProvider} usually used while applying an operation on a
 * DSQL Parameterized expression.
 *
 */
public class HoldersProviders {

    /**
     * Gets an holders provider that returns all map elements holding calls to a parameterized expression.
     * 
     * @return a holders provider for all map elements holding calls to a parameterized expression.
     */
    public static ParamExprHolders.HoldersProvider getParamExprCallRefHoldersProvider() {
        return new ParamExprHolders.HoldersProvider() {

            @Override
            public Collection<DSQLMapElem> getHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
                // Holders are the map elements calling the expression directly.
                return dsqlMapServices.getDsqlParameterizedExpressions().getParamExprCallRefHolders(paramExprName, true);
            }
        };
    }

    /**
     * Gets an holders provider that returns all map elements having unknown functions referencing a parameterized
     * expression
     * 
     * @return a holders provider for all map elements having unknown functions referencing a parameterized
     * expression.
     */
    public static ParamExprHolders.HoldersProvider getUnknownFunctionHoldersProvider() {
        return new ParamExprHolders.HoldersProvider() {

            @Override
            public Collection<DSQLMapElem> getHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
                // A set, so an element reached both through a fragment and through a calling
                // expression is listed once.
                Set<DSQLMapElem> mapElems = new HashSet<DSQLMapElem>();
                // First source: fragments reporting an unknown function under this name.
                if (dsqlMapServices.getDsqlFragments().hasUnknownFunctionErrors(paramExprName)) {
                    List<DSQLMapElem> holders = dsqlMapServices.getDsqlFragments().getUnknownFunctionErrorHolders(paramExprName);
                    mapElems.addAll(holders);
                }
                // Second source: other parameterized expressions with unknown-function errors on
                // this name; the holders taken are the map elements calling those expressions, not
                // the expressions themselves.
                if (dsqlMapServices.getDsqlParameterizedExpressions().hasUnknownFunctionErrors(paramExprName)) {
                    List<String> names = dsqlMapServices.getDsqlParameterizedExpressions()
                            .getUnknownFunctionErrorHolderNames(paramExprName);
                    for (String name : names) {
                        // Expressions with no map-element callers add nothing.
                        if (dsqlMapServices.getDsqlParameterizedExpressions().hasMapElemParamExprCallRefs(name, true)) {
                            Set<DSQLMapElem> holders = dsqlMapServices.getDsqlParameterizedExpressions()
                                    .getParamExprCallRefHolders(name, true);
                            mapElems.addAll(holders);
                        }
                    }
                    // Both exits return the same set, which is empty, never null, when neither
                    // source reports errors.
                    return mapElems;
                }
                return mapElems;
            }
        };
    }

}
