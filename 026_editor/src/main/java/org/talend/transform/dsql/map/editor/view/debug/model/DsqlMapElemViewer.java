/*
 * Builds a three-column grid of attribute views that show the properties of one mapping element.
 * These include its path, names and ids, flags such as deleted, split, unrolled and mandatory,
 * reference details and, on the right mapper side only, its DSQL fragment. Each view gets a value
 * provider that reads one property from the element, and setInput, refresh and dispose pass
 * straight through to every view in creation order. The providers read the editor field only when
 * called, so setEditor must come before any value lookup.
 */
package org.talend.transform.dsql.map.editor.view.debug.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.utils.AttributeValueProvider;
import org.talend.transform.dsql.map.editor.view.debug.utils.AttributeView;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.treemapper.TreeMapper;

/**
 * This view displays attributes of a mapping element
 * 
 */

public class DsqlMapElemViewer {

    // editor
    private DsqlMapEditorApi editor;

    // ui
    private Composite composite;
    /**
     * Created in the constructor, so setInput, refresh and dispose simply loop over nothing before
     * createControl has added any view.
     */
    private List<AttributeView<DSQLMapElem>> attributeViews;

    /**
     * Fixed at construction; it only decides whether the fragment row is added.
     */
    private TreeMapper.Side side;

    public DsqlMapElemViewer(TreeMapper.Side side) {
        attributeViews = new ArrayList<>();
        this.side = side;
    }

    public void setEditor(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        // With three columns, Path spans two and Name one to fill the first row; the next twelve
        // single-span views, Id through Ref Id, fill four rows of three, and the right side adds
        // Fragment across all three.
        composite.setLayout(new GridLayout(3, false));

        // attributes views

        // path
        createAttributeView(composite, "Path", 2, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                // Reads the editor field when evaluated, not when this provider is created, so a
                // later setEditor is picked up.
                return editor.getDsqlMapElemPaths().getAbsolutePath(mapElem);
            }
        });

        // name
        createAttributeView(composite, "Name", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.getName();
            }
        });

        // id
        createAttributeView(composite, "Id", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.getId();
            }
        });

        // parent id
        createAttributeView(composite, "Parent id", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                // A root element has no parent, so a fixed text is shown instead of an id.
                return mapElem.getParent() != null ? mapElem.getParent().getId() : "No parent";
            }
        });

        // description
        createAttributeView(composite, "Description", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.getDescription();
            }
        });

        // original name
        createAttributeView(composite, "Original name", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.getOriginalName();
            }
        });

        // external name
        createAttributeView(composite, "External name", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.getExternalName();
            }
        });

        // is deleted
        createAttributeView(composite, "Is Deleted", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.isDeleted();
            }
        });

        // is split
        createAttributeView(composite, "Is Split", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.isSplit();
            }
        });

        // is unrolled
        createAttributeView(composite, "Is Unrolled", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.isUnrolled();
            }
        });

        // unrolled or split from id
        createAttributeView(composite, "U/S from Id", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                // Shows the source element's id only when the element is unrolled or split and
                // that source is known; otherwise it shows an empty string.
                return mapElem.isUnrolledOrSplit() && mapElem.getUnrolledOrSplitFromElem() != null ? mapElem
                    .getUnrolledOrSplitFromElem().getId() : "";
            }
        });

        // is mandatory
        createAttributeView(composite, "Is Mandatory", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem.isMandatory();
            }
        });

        // is an internal or external reference
        createAttributeView(composite, "Is Map Elem Ref", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                return mapElem instanceof DSQLMapRef;
            }
        });

        // ref elem id
        createAttributeView(composite, "Ref Id", 1, new AttributeValueProvider<DSQLMapElem>() {
            @Override
            public Object getAttributeValue(DSQLMapElem mapElem) {
                // Non-reference elements yield null, so the Ref Id view gets no value for them.
                return mapElem instanceof DSQLMapRef ? ((DSQLMapRef) mapElem).getRefId() : null;
            }
        });

        // Only right-side viewers show the fragment; on the left side the grid ends with the Ref
        // Id row.
        if (side == TreeMapper.Side.RIGHT) {
            int style = SWT.MULTI | SWT.READ_ONLY | SWT.BORDER;
            createAttributeView(composite, "Fragment", 3, style, new AttributeValueProvider<DSQLMapElem>() {
                @Override
                public Object getAttributeValue(DSQLMapElem mapElem) {
                    return mapElem.getDsqlFragment();
                }
            });
        }
    }

    protected void createAttributeView(Composite parent, String name, int hSpan,
        AttributeValueProvider<DSQLMapElem> attrValueProvider) {
        // Delegates with a fixed read-only bordered style.
        createAttributeView(parent, name, hSpan, SWT.READ_ONLY | SWT.BORDER, attrValueProvider);
    }

    /**
     * Creates the view's control under parent, lets it span hSpan grid columns with horizontal
     * fill, and appends it to attributeViews, whose order sets the order of later setInput,
     * refresh and dispose calls.
     */
    protected void createAttributeView(Composite parent, String name, int hSpan, int style,
        AttributeValueProvider<DSQLMapElem> attrValueProvider) {
        AttributeView<DSQLMapElem> attrView = new AttributeView<DSQLMapElem>(name, attrValueProvider);
        attrView.createControl(parent);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = hSpan;
        // GridData takes effect because the parent composite uses the GridLayout set in
        // createControl.
        attrView.getControl().setLayoutData(layoutData);
        attributeViews.add(attrView);
    }

    public Control getControl() {
        // Null until createControl has run.
        return composite;
    }

    public void setFocus() {
        composite.setFocus();
    }

    /**
     * Passes the same element to every view, and each view holds its own provider for reading from
     * it.
     */
    public void setInput(DSQLMapElem mapElem) {
        for (AttributeView<DSQLMapElem> attrView : attributeViews) {
            attrView.setInput(mapElem);
        }
    }

    public void refresh() {
        for (AttributeView<DSQLMapElem> attrView : attributeViews) {
            attrView.refresh();
        }
    }

    /**
     * Disposes each attribute view in creation order.
     */
    public void dispose() {
        for (AttributeView<DSQLMapElem> attrView : attributeViews) {
            attrView.dispose();
        }
    }
}
