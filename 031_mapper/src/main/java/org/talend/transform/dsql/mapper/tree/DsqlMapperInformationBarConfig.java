/*
 * Supplies the tree mapper's information-bar labels. The input label is empty on both sides and
 * has no listener, and the root label is the absolute path of the adapted root element.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.swt.widgets.Listener;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperInformationBarConfig;

public class DsqlMapperInformationBarConfig implements TreeMapperInformationBarConfig {

    /**
     * Protected so that subclasses can return the same empty label.
     */
    protected static final String EMPTY_LABEL = ""; //$NON-NLS-1$

    private DsqlMapperServices mapperServices;

    /**
     * Default constructor.
     *
     * @param mapperServices the dsql mapper services
     */
    public DsqlMapperInformationBarConfig(DsqlMapperServices mapperServices) {
        this.mapperServices = mapperServices;
    }

    /**
     * Get the mapperServices
     *
     * @return the mapperServices
     */
    protected DsqlMapperServices getMapperServices() {
        return mapperServices;
    }

    @Override
    public String getTreeInputLabel(Object treeInput, TreeMapper.Side side) {
        return EMPTY_LABEL;
    }

    @Override
    public Listener getTreeInputLabelListener(TreeMapper.Side side) {
        // No listener is supplied for the input label on either side.
        return null;
    }

    @Override
    public String getTreeRootLabel(Object root, TreeMapper.Side side) {
        // The root must be a DSQLMapElem, or the cast throws ClassCastException. The element is
        // adapted before its absolute path is looked up.
        DSQLMapElem mapElem = DsqlMapServicesUtils.adapt((DSQLMapElem) root);
        return mapperServices.getDsqlMapElemPaths().getAbsolutePath(mapElem);
    }

}
