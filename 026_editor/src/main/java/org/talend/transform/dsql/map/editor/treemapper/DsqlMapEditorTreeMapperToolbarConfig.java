/*
 * Gives the tree mapper toolbar input and output headings that show each side's current
 * representation as a link, and handles a click on that link. getInputLabel builds the heading
 * text through getRepresentation. The listener reads the editor's current map and opens a list
 * dialog fed by the two nested providers. When the user picks a different representation, it
 * applies that choice through the editor's map operations.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.ListDialog;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.dsql.mapper.tree.DsqlTreeMapperToolbarConfig;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapEditorTreeMapperToolbarConfig extends DsqlTreeMapperToolbarConfig {

    /**
     * The representation name is placed between these tags inside the heading, so a representation
     * R on a side whose default label is L yields "L (<a>R</a>)".
     */
    private static final String LINK_BEGIN_TAG = "<a>";
    private static final String LINK_END_TAG = "</a>";

    private DsqlMapEditorApi editor;

    public DsqlMapEditorTreeMapperToolbarConfig(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    /**
     * Starts from the side's default label, which a null input returns unchanged; any other input
     * is cast to DSQLMap.
     */
    @Override
    public String getInputLabel(Object input, TreeMapper.Side side) {
        String label = getDefaultInputLabel(side);
        if (input != null) {
            DSQLMap dsqlMap = (DSQLMap) input;
            StringBuilder buf = new StringBuilder();
            buf.append(label);
            String rep = getRepresentation(dsqlMap, side);
            // The parenthesised link is appended only when the side has a map element that carries
            // a representation; otherwise the plain default label is returned.
            if (rep != null) {
                buf.append(" (");
                buf.append(LINK_BEGIN_TAG);
                buf.append(rep);
                buf.append(LINK_END_TAG);
                buf.append(")");
            }
            label = buf.toString();
        }
        return label;
    }

    /**
     * The left side reads the input element and the other side the output element; a missing
     * element or representation gives null, which getInputLabel treats as no link.
     */
    protected String getRepresentation(DSQLMap dsqlMap, TreeMapper.Side side) {
        DSQLMapElem mapElem = side.isLeft() ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
        if (mapElem != null) {
            return mapElem.getRepresentation() != null ? mapElem.getRepresentation().getRep().name() : null;
        } else {
            return null;
        }
    }

    @Override
    public Listener getInputLabelListener(final TreeMapper.Side side) {
        return new Listener() {

            @Override
            public void handleEvent(Event event) {

                // Takes the map from the editor when the click happens, not from the label's
                // input, so the dialog reflects the map's state at that moment.
                DSQLMap dsqlMap = editor.getDsqlMap();
                DSQLMapElem mapElem = side.isLeft() ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
                if (mapElem != null) {
                    ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
                    dialog.setContentProvider(new RepContentProvider());
                    dialog.setLabelProvider(new RepLabelProvider());
                    String title = side.isLeft() ? Messages.getMessage("DsqlTreeMapper.selectInputRep")
                        : Messages.getMessage("DsqlTreeMapper.selectOutputRep");
                    dialog.setTitle(title);
                    dialog.setMessage(title + ":");
                    dialog.setInput(mapElem);

                    // The current representation is preselected in the dialog and later compared
                    // with the pick.
                    Representation currentRep = mapElem.getRepresentation().getRep();
                    dialog.setInitialSelections(new Object[] { currentRep });

                    int result = dialog.open();
                    // Cancelling or confirming with nothing selected leaves the map untouched;
                    // only the first selected entry is used.
                    if (result == ListDialog.OK && dialog.getResult().length > 0) {
                        Object[] selectedRepObjs = dialog.getResult();
                        Representation selectedRep = (Representation) selectedRepObjs[0];
                        // Re-picking the current representation issues no operation; otherwise the
                        // tree mapper side is converted to the map's own side type before
                        // setRepresentation is called.
                        if (currentRep != selectedRep) {
                            DSQLMap.Side dsqlMapSide = DsqlMapperUtils.getDsqlMapSide(side);
                            editor.getDsqlMapOperations().setRepresentation(selectedRep, dsqlMapSide);
                        }
                    }
                }
            }

        };
    }

    /**
     * Lists the element's current representation followed by any alternatives, tolerating a null
     * alternatives list, then sorts them by name so the order does not depend on the model;
     * duplicates are kept.
     */
    private static class RepContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            DSQLMapElem mapElem = (DSQLMapElem) inputElement;
            List<Representation> representations = new ArrayList<Representation>();
            representations.add(mapElem.getRepresentation().getRep());
            List<DSQLMapElemRepresentation> alternativeRepresentations = mapElem.getAlternativeRepresentations();
            if (alternativeRepresentations != null) {
                for (DSQLMapElemRepresentation altRep : alternativeRepresentations) {
                    representations.add(altRep.getRep());
                }
            }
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
     * Shows each entry by its constant name, the same text that getInputLabel puts inside the
     * heading link.
     */
    private static class RepLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            return ((Representation) element).name();
        }

    }

}
