/*
 * Contract the mapper editor offers its parts: the DSQL map services plus the UI pieces, which are
 * the fragment editor, the DSQL text viewer, the tree mapper, the clipboard, per-fragment
 * annotations and content assist. It is also a selection provider. Helpers reach the editor's
 * widgets through it; DsqlMapperUtils reads the caret from getDsqlViewer and a side's tree viewer
 * from getTreeMapper.
 */
package org.talend.transform.dsql.mapper;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.mapper.annotations.DsqlMapElemAnnotations;
import org.talend.transform.dsql.mapper.fragments.FragmentEditor;
import org.talend.transform.dsql.mapper.preferences.DsqlMapperPreferences;
import org.talend.transform.treemapper.TreeMapper;

public interface DsqlMapperServices extends DsqlMapServices, ISelectionProvider {

    /**
     * Narrows the inherited return type so mapper code gets mapper-specific preferences without
     * casting.
     */
    @Override
    DsqlMapperPreferences getPreferences();
    
    FragmentEditor getFragmentEditor();
    
    DocViewer getDsqlViewer();
    
    TreeMapper getTreeMapper();
    
    /**
     * Annotations are obtained separately for each fragment type.
     */
    DsqlMapElemAnnotations getDsqlMapElemAnnotations(DsqlFragments.FragmentType fragmentType);
    
    DsqlContentAssistProposals getContentAssistProposals();
    
    DSQLMapElem getCurrentFragmentMapElem();
    
    boolean isCurrentFragmentMapElem(DSQLMapElem mapElem);
    
    void refresh();
    
    void refresh(boolean global);
    
    void refresh(DSQLMapElem dsqlMapElem);
    
    Clipboard getClipboard();
    
}
