/*
 * Gives generator nodes what they need to know about each map element's fragment: whether it
 * exists, parsed cleanly or failed, its parsed node and type, and a path naming the element in
 * messages. It also supplies the names and parsed contents of the valid parameterized expressions.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.List;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface IDsqlMapInfoProvider {

    String getIdentifyingPath(DSQLMapElem mapElem);

    boolean hasFragment(DSQLMapElem mapElem);

    boolean hasValidFragment(DSQLMapElem mapElem);

    FragmentNode.Type getFragmentType(DSQLMapElem mapElem);

    FragmentNode getFragmentNode(DSQLMapElem mapElem);

    boolean hasParameterizedWithCalls(DSQLMapElem mapElem);

    boolean hasFragmentError(DSQLMapElem mapElem);

    FragmentParserException getFragmentError(DSQLMapElem mapElem);

    List<String> getValidParameterizedExpressions();

    ParameterizedWithContentNode getParameterizedExpressionContent(String exprName);

}
