/*
 * Customizes the default mapping renderer for DSQL trees. The initial display option is taken from
 * the preferences when the control is created, and on the right tree, root elements get a margin
 * of 25 and an anchor on core mappings.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.renderer.DefaultMappingRenderer;
import org.talend.transform.treemapper.renderer.MappingRenderer;

public class DsqlMappingRenderer extends DefaultMappingRenderer {

    private DsqlMapperServices mapperServices;

    /**
     * Default constructor
     *
     * @param mapperServices the mapper services
     */
    public DsqlMappingRenderer(DsqlMapperServices mapperServices) {
        this.mapperServices = mapperServices;
    }

    @Override
    public Control createControl(Composite parent) {
        // Read once, at control creation; later changes arrive through the preference listener,
        // which calls setOption. The option is null if the stored value is outside 0 to 2.
        MappingRenderer.Option option = mapperServices.getPreferences().getMappingRendererOption();
        super.setOption(option);
        return super.createControl(parent);
    }

    @Override
    protected int getMargin(Object element, TreeMapper.Side side) {
        if (side == TreeMapper.Side.RIGHT) {
            // Assumes that elements on the right tree are DSQLMapElem; any other type throws
            // ClassCastException.
            DSQLMapElem mapElem = (DSQLMapElem) element;
            if (DSQLMapModelUtils.isRoot(mapElem)) {
                // Root elements on the right get a fixed margin of 25; every other element uses
                // the superclass margin.
                return 25;
            }
        }
        return super.getMargin(element, side);
    }

    @Override
    protected boolean drawAnchorOnCoreMapping(Object element, TreeMapper.Side side) {
        if (side == TreeMapper.Side.RIGHT) {
            // On the right tree, only root elements draw an anchor on core mappings; the left tree
            // keeps the superclass rule.
            return DSQLMapModelUtils.isRoot((DSQLMapElem) element);
        }
        return super.drawAnchorOnCoreMapping(element, side);
    }
}
