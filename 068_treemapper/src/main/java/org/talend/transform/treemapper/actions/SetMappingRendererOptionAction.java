/*
 * Single toolbar button that cycles the mapping renderer through its display options. Its image
 * and tooltip name the option a click will switch to, computed each time from the renderer's
 * current option via next(). run applies that option, redraws the mappings and refreshes the
 * toolbars; update re-reads the image and tooltip so they stay in step with the renderer.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperActivator;
import org.talend.transform.treemapper.renderer.MappingRenderer;

/**
 * Action sets the mapping renderer option.
 */
public class SetMappingRendererOptionAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.mappingRenderer.option");

    /** Label for toolbar action "show all mappings". */
    private static final String LABEL_ALL_MAPPINGS = Messages
            .getMessage("treemapper.mappingRenderer.option.all");

    /** Label for toolbar action "show selected mapping". */
    private static final String LABEL_SELECTED_MAPPING = Messages
            .getMessage("treemapper.mappingRenderer.option.selected");

    /** Label for toolbar action "show nothing". */
    private static final String LABEL_NO_MAPPING = Messages
            .getMessage("treemapper.mappingRenderer.option.nothing");

    /**
     * Default SetMappingRendererOptionAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     */
    public SetMappingRendererOptionAction(TreeMapper treeMapper) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        setEnabled(true);
        // Set here because getImageDescriptor depends on the renderer's current option; update
        // repeats this after each change.
        setImageDescriptor(getImageDescriptor());
        setToolTipText(getToolTipText());
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        // next() is used, not the current option: if the renderer's option yields NO_MAPPING as
        // its next value, the button shows the "nothing" image, which tells what clicking will do.
        MappingRenderer.Option nextOption = getTreeMapper().getMappingRenderer().getOption().next();
        switch (nextOption) {
        case ALL_MAPPINGS:
            return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.mapping.show.all");
        case ONLY_SELECTED_MAPPING:
            return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.mapping.show.selected");
        case NO_MAPPING:
            return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.mapping.show.nothing");
        // Options other than the three listed give no image.
        default:
            return null;
        }
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        // The same next-option choice as the image, so the icon and the text describe the same
        // target option.
        MappingRenderer.Option nextOption = getTreeMapper().getMappingRenderer().getOption().next();
        switch (nextOption) {
        case ALL_MAPPINGS:
            return LABEL_ALL_MAPPINGS;
        case ONLY_SELECTED_MAPPING:
            return LABEL_SELECTED_MAPPING;
        case NO_MAPPING:
            return LABEL_NO_MAPPING;
        default:
            return null;
        }
    }

    @Override
    public void run() {
        // The renderer is changed before redrawing so that the redraw uses the new option.
        MappingRenderer.Option newOption = getTreeMapper().getMappingRenderer().getOption().next();
        getTreeMapper().getMappingRenderer().setOption(newOption);
        getTreeMapper().redrawMapping();
        getTreeMapper().refreshToolbars();
    }

    @Override
    public void update() {
        super.update();
        // super.update runs first; the image and tooltip are then recomputed from the renderer's
        // option as it stands now.
        setImageDescriptor(getImageDescriptor());
        setToolTipText(getToolTipText());
    }
}
