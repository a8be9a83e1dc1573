/*
 * Defines queries about the DSQL fragment attached to a map element: whether it exists, whether it
 * parses into a usable node, and the node, its type, any parse error, and the element's
 * identifying path.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface IFragmentInfoProvider {
    
    public String getIdentifyingPath(DSQLMapElem mapElem);

    public boolean hasFragment(DSQLMapElem mapElem);
    
    public boolean hasValidFragment(DSQLMapElem mapElem);

    public FragmentNode.Type getFragmentType(DSQLMapElem mapElem);
    
    public FragmentNode getFragmentNode(DSQLMapElem mapElem);

    public boolean hasFragmentError(DSQLMapElem mapElem);

    public FragmentParserException getFragmentError(DSQLMapElem mapElem);

}
