package org.talend.transform.dsql.map.dsqlgen;

import java.util.List;

public abstract class AbstractDsqlMapInfoProvider implements IDsqlMapInfoProvider, DsqlParameterizedExpressionSorter.DsqlParamExprInfoProvider {

    private DsqlParameterizedExpressionSorter paramExprSorter;

    /**
     * Created on first use and then reused, so every sort runs through one sorter bound to this
     * provider.
     */
    protected DsqlParameterizedExpressionSorter getParamExprSorter() {
        if(paramExprSorter == null) {
            paramExprSorter = new DsqlParameterizedExpressionSorter(this);
        }
        return paramExprSorter;
    }

    /**
     * Provides the valid parameterized expressions defined in the Dsql Map, as sorted by the
     * parameterized expression sorter.
     *
     * @return list of strings each representing a named parameterized expression definition
     */
    @Override
    public List<String> getValidParameterizedExpressions() {
        return getParamExprSorter().sort();
    }

}
