/*
 * Supplies AbstractDsqlMapInfoProvider with information about a map by reading the services
 * object. This covers element paths, each element's parsed fragment node and parser error, and the
 * content and call references of parameterized expressions. Fragment-service lookups use the MODEL
 * type, except hasParameterizedWithCalls, which checks for a VIRTUAL fragment. Nothing is cached,
 * so every answer reflects what the services object returns at call time.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.List;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentNode.Type;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.dsql.map.dsqlgen.AbstractDsqlMapInfoProvider;
import org.talend.transform.dsql.map.dsqlgen.DsqlParamExprCallRef;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;

public class DsqlMapServicesInfoProvider extends AbstractDsqlMapInfoProvider {
    
    private DsqlMapServices dsqlMapServices;
    
    public DsqlMapServicesInfoProvider(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    /**
     * The fragment service is fetched from the services on each call instead of being stored in a
     * field.
     */
    protected DsqlFragments getFragments() {
        return dsqlMapServices.getDsqlFragments();
    }
    
    protected DsqlParameterizedExpressions getParamExprs() {
        return dsqlMapServices.getDsqlParameterizedExpressions();
    }
    
    /**
     * Prefers the absolute path known to the path service; when that returns null, it falls back
     * to a path computed from the model element itself.
     */
    public String getIdentifyingPath(DSQLMapElem mapElem) {
        String path = dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(mapElem);
        if (path == null) {
            path = DSQLMapModelUtils.getIdentifyingPath(mapElem);
        }
        return path;
    }
    
    /**
     * Reads the element's own flag rather than the fragment service, so it says nothing about
     * whether a fragment node was parsed.
     */
    public boolean hasFragment(DSQLMapElem mapElem) {
        return mapElem.hasDsqlFragment();
    }
    
    /**
     * A missing MODEL node and a node of type NONE both count as not valid; the has-check guards
     * the get, so no node is fetched for an element without one.
     */
    public boolean hasValidFragment(DSQLMapElem mapElem) {
        if (getFragments().hasFragmentNode(mapElem, FragmentType.MODEL)
                && getFragments().getFragmentNode(mapElem, FragmentType.MODEL).getType() != Type.NONE) {
            return true;
        }
        return false;
    }
    
    public FragmentNode getFragmentNode(DSQLMapElem mapElem) {
        return getFragments().hasFragmentNode(mapElem, FragmentType.MODEL)
                ? getFragments().getFragmentNode(mapElem, FragmentType.MODEL) : null;
    }
    
    /**
     * A VIRTUAL fragment on the element is taken as the sign of parameterized-with calls; the root
     * and nested virtual kinds are not checked here.
     */
    public boolean hasParameterizedWithCalls(DSQLMapElem mapElem) {
        return getFragments().hasFragment(mapElem, FragmentType.VIRTUAL);
    }
    
    public FragmentNode.Type getFragmentType(DSQLMapElem mapElem) {
        return getFragments().hasFragmentNode(mapElem, FragmentType.MODEL)
                ? getFragments().getFragmentNode(mapElem, FragmentType.MODEL).getType() : null;
    }

    /**
     * Only a parser exception counts; variable, context or mapping errors held in the same
     * FragmentErrors still give false.
     */
    public boolean hasFragmentError(DSQLMapElem mapElem) {
        return getFragments().hasFragmentErrors(mapElem, FragmentType.MODEL)
                ? getFragments().getFragmentErrors(mapElem, FragmentType.MODEL).hasParserException() : false;
    }
    
    /**
     * Returns null both when the element has no MODEL errors and when its errors hold no parser
     * exception.
     */
    public FragmentParserException getFragmentError(DSQLMapElem mapElem) {
        return getFragments().hasFragmentErrors(mapElem, FragmentType.MODEL)
                ? getFragments().getFragmentErrors(mapElem, FragmentType.MODEL).getParserException() : null;
    }
    
    public DSQLMap getDsqlMap() {
        return dsqlMapServices.getDsqlMap();
    }

    public boolean hasParamExprValidContent(String paramExprName) {
        return getParamExprs().hasParamExprContent(paramExprName);
    }
    
    /**
     * This method and the two below call the services directly instead of getParamExprs, so an
     * override of getParamExprs does not affect them.
     */
    public boolean hasParamExprParamExprCallRefs(String paramExprName) {
        return this.dsqlMapServices.getDsqlParameterizedExpressions().hasParamExprParamExprCallRefs(paramExprName);
    }
    
    public List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName) {
        return this.dsqlMapServices.getDsqlParameterizedExpressions().getParamExprCallRefs(paramExprName);
    }
    
    public ParameterizedWithContentNode getParameterizedExpressionContent(String name) {
        return this.dsqlMapServices.getDsqlParameterizedExpressions().getParamExprContent(name);
    }

}
