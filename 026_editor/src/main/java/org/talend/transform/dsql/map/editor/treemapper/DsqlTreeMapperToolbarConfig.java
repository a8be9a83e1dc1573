/*
 * Configures the tree mapper toolbar for the DSQL editor. Each side's header shows a translated
 * input or output title followed by that side's map element representation as a link. Its listener
 * opens a dialog listing the current and alternative representations and, when a different one is
 * chosen, asks the editor's map operations to switch that side. The mapping toolbar gets a
 * selection-synchronization action when the selection service supports it. The two nested
 * providers feed that dialog with sorted representation values and their names.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.ListDialog;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.treemapper.DefaultTreeMapperToolbarConfig;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.actions.SynchronizeSelectionAction;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

public class DsqlTreeMapperToolbarConfig extends DefaultTreeMapperToolbarConfig {


    /**
     * These tags mark the representation part of the label as a clickable link.
     */
    private static final String LINK_BEGIN_TAG = "<a>"; //$NON-NLS-1$
    private static final String LINK_END_TAG = "</a>"; //$NON-NLS-1$

    /** The dsql editor */
    private DsqlMapEditorApi editor;

    public DsqlTreeMapperToolbarConfig(DsqlMapEditorApi editor) {
        this.editor = editor;
    }


    public boolean hasInputLabel(TreeMapper.Side side) {
        return true;
    }

    /**
     * Input label of the given side, followed by the representation as a link if any
     */
    public String getInputLabel(Object input, TreeMapper.Side side) {
        // Without an input only the side title is returned. With a DSQLMap input (other types fail
        // the cast), a title T and representation R give "T (<a>R</a>)"; with no representation
        // the result is just T.
        String label = getDefaultInputLabel(side);

        // add representation ?
        if (input != null) {
            DSQLMap dsqlMap = (DSQLMap)input;

            StringBuilder buf = new StringBuilder();
            buf.append(label);
            String rep = getRepresentation(dsqlMap, side);
            if (rep != null) {
                buf.append(" ("); //$NON-NLS-1$
                // activable link
                buf.append(LINK_BEGIN_TAG);
                buf.append(rep);
                buf.append(LINK_END_TAG);
                buf.append(")"); //$NON-NLS-1$

            }

            label = buf.toString();
        }
        return label;
    }

    protected String getRepresentation(DSQLMap dsqlMap, TreeMapper.Side side) {
        // The left side reads the map's input element and the right side its output element; a
        // missing element or representation yields null, which leaves the label without a link.
        DSQLMapElem mapElem = side.isLeft() ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
        if (mapElem != null) {
            return (mapElem.getRepresentation() != null) ? mapElem.getRepresentation().getRep().name() : null;
        } else {
            return null;
        }
    }

    /**
     * Default translated label of the given side
     */
    protected String getDefaultInputLabel(TreeMapper.Side side) {
        // Sides other than LEFT and RIGHT get no title.
        switch (side) {
        case LEFT :
            return Messages.getMessage("DsqlTreeMapperToolbarConfig.input"); //$NON-NLS-1$
        case RIGHT :
            return Messages.getMessage("DsqlTreeMapperToolbarConfig.output"); //$NON-NLS-1$
        default :
            return null;
        }
    }

    /**
     * Listener to the input hyperlink
     */
    public Listener getInputLabelListener(TreeMapper.Side side) {
        return new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The map is read from the editor when the link is clicked rather than taken from
                // the label's input, so the dialog reflects the current map.
                DSQLMap dsqlMap = editor.getDsqlMap();
                DSQLMapElem mapElem = side.isLeft() ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
                if (mapElem != null) {
                    ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
                    dialog.setContentProvider(new RepContentProvider());
                    dialog.setLabelProvider(new RepLabelProvider());
                    String title = side.isLeft() ?
                            Messages.getMessage("DsqlTreeMapper.selectInputRep") :
                                Messages.getMessage("DsqlTreeMapper.selectOutputRep"); //$NON-NLS-1$
                    dialog.setTitle(title);
                    dialog.setMessage(title + ":"); //$NON-NLS-1$
                    dialog.setInput(mapElem);
                    // force the preselection of the current representation
                    Representation currentRep = mapElem.getRepresentation().getRep();
                    dialog.setInitialSelections(new Object[] { currentRep});

                    // show dialog
                    int result = dialog.open();
                    // Cancel, or OK with nothing selected, leaves the map untouched; only the
                    // first selected value is used.
                    if (result == Window.OK && dialog.getResult().length > 0) {
                        Object[] selectedRepObjs =  dialog.getResult();
                        Representation selectedRep = (Representation)selectedRepObjs[0];
                        // Representation values are compared by identity, and re-choosing the
                        // current one runs no operation.
                        if (currentRep != selectedRep) {
                            // The tree mapper side is converted to the map's own side type before
                            // the operation is called.
                            DSQLMap.Side dsqlMapSide = DsqlMapEditorUtils.getDsqlMapSide(side);
                            editor.getDsqlMapOperations().setRepresentation(selectedRep, dsqlMapSide);
                        }
                    }
                }
            }
        };
    }


    /**
     * Fill the treemapper mapping toolbar
     */
    public void fillMappingToolbar(ToolBarManager toolbarManager) {
        // check selection's service
        TreeMapperSelectionService selectionService = getTreeMapper().getSelectionService();
        // The synchronize action is added only when a selection service exists and reports that it
        // can synchronize.
        if (selectionService != null && selectionService.isSelectionSynchronizable()) {
            toolbarManager.add(new SynchronizeSelectionAction(getTreeMapper()));
        }
    }


    private static class RepContentProvider implements IStructuredContentProvider {
        /**
         * Expects the dialog input to be the DSQLMapElem set by the link listener. The current
         * representation is listed together with any alternatives, then all are sorted by constant
         * name, so the current one isn't necessarily first.
         */
        public Object[] getElements(Object inputElement) {
            DSQLMapElem mapElem = (DSQLMapElem)inputElement;
            List<Representation> representations = new ArrayList<>();
            // add current representation
            representations.add(mapElem.getRepresentation().getRep());
            // add alternative representations
            List<DSQLMapElemRepresentation> alternativeRepresentations = mapElem.getAlternativeRepresentations();
            if (alternativeRepresentations != null) {
                for (DSQLMapElemRepresentation altRep : alternativeRepresentations) {
                    representations.add(altRep.getRep());
                }
            }
            // sort by name
            Collections.sort(representations, new Comparator<Representation>() {
                @Override
                public int compare(Representation rep1, Representation rep2) {
                    return rep1.name().compareTo(rep2.name());
                }
            });

            return representations.toArray();
        }
    }

    /**
     * Shows each representation by its constant name, matching the sort order used for the list.
     */
    private static class RepLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            return ((Representation)element).name();
        }
    }

}
