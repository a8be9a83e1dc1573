package org.talend.transform.dsql.mapper.actions;

import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;

/**
 * The tree mapper's Go Into action on the mapper's tree mapper: the element becomes the input of
 * its side's tree.
 */
public class GoIntoAction extends org.talend.transform.treemapper.actions.GoIntoAction {

    public GoIntoAction(DsqlMapperServices mapperServices, TreeMapper.Side side, Object element) {
        super(mapperServices.getTreeMapper(), side, element);
    }

}
