/*
 * Shows read-only properties of a DSQL map element in a tabbed property sheet. createControls
 * builds the caption and text pairs once, and setInput then resolves the first selected map
 * element to its structure node and fills the fields from it. The node is looked up on the mapper
 * side the element belongs to, and a failed lookup leaves the fields with their previous text. The
 * occurrence bounds choose both the wording of one caption and its value, switching between an
 * optional form and a loop form.
 */
package org.talend.transform.dsql.map.editor.view.properties;

import com.valtano.transform.Types;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.dsql.DSQLMapModelStructElemFinder;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlElemNodePropertySection extends AbstractPropertySection {

	/**
	 * Resolved once at class initialization and shared by all instances.
	 */
	private static final String PROP_NAME = Messages.getMessage("ElemNodeProp.name");
	private static final String PROP_DESCRIPTION = Messages.getMessage("ElemNodeProp.description");
	private static final String PROP_PATH = Messages.getMessage("ElemNodeProp.path");
	private static final String PROP_OPTIONAL = Messages.getMessage("ElemNodeProp.optional");
	private static final String PROP_LOOP = Messages.getMessage("ElemNodeProp.loop");
	private static final String PROP_SIZE = Messages.getMessage("ElemNodeProp.size");
	private static final String PROP_GROUP = Messages.getMessage("ElemNodeProp.group");
	private static final String PROP_DATATYPE = Messages.getMessage("ElemNodeProp.datatype");
	private static final String PROP_ELEMENT = Messages.getMessage("ElemNodeProp.element");
	private static final String PROP_FORMAT = Messages.getMessage("ElemNodeProp.format");
	private static final String COLON = ":";
	
	private Text name;
	private Text description;
	private Text path;
	private Text optional;
	private Text size;
	private Text group;
	private Text dataType;
	private Text element;
	private Text format;
	
	/**
	 * Kept as a field, unlike the other captions, because updateOptionalLabelAndText rewrites its
	 * text between the optional and loop captions.
	 */
	private CLabel optionalLabel;
	
	public DsqlElemNodePropertySection() {
		super();
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// Four columns hold two caption and field pairs per row; description spans three columns,
		// so it fills the rest of its row after its caption.
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);
		
		createLabel(composite, PROP_NAME);
		name = createTextField(composite);
		createLabel(composite, PROP_PATH);
		path = createTextField(composite);
		createLabel(composite, PROP_DESCRIPTION);
		description = createTextField(composite, 3, 1);
		optionalLabel = createLabel(composite, PROP_OPTIONAL);
		optional = createTextField(composite);
		createLabel(composite, PROP_SIZE);
		size = createTextField(composite);
		createLabel(composite, PROP_GROUP);
		group = createTextField(composite);
		createLabel(composite, PROP_DATATYPE);
		dataType = createTextField(composite);
		createLabel(composite, PROP_ELEMENT);
		element = createTextField(composite);
		createLabel(composite, PROP_FORMAT);
		format = createTextField(composite);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Parts of any other type are ignored, and the fields stay unchanged.
		if(part instanceof DsqlMapEditorPart) {
			DsqlMapEditorPart editorPart = (DsqlMapEditorPart)part;
			DSQLMap dsqlMap = editorPart.getEditorApi().getDsqlMap(); 
			// The cast assumes a structured selection, and only its first element is shown.
			IStructuredSelection ssel = (IStructuredSelection)selection; 
			if(ssel.getFirstElement() instanceof DSQLMapElem) {
				ElemNode elemNode = adaptToElemNode(dsqlMap, (DSQLMapElem)ssel.getFirstElement());
				if (elemNode != null) {
					name.setText(getText(elemNode.getName()));
					description.setText(getText(elemNode.getDescription()));
					path.setText(getText(elemNode.getPathToRoot()));
					size.setText(getText(elemNode.getSizeText()));
					group.setText(elemNode.getGroupTypeAsString());
					dataType.setText(Types.typeToString(elemNode.getDataType()));
					element.setText(getText(elemNode.getElemTypeAsString()));
					format.setText(getText(elemNode.getDataFormatAsString()));
					updateOptionalLabelAndText(elemNode);
				}				
			}
		}
	}
	
	// -1 marks an unbounded occurrence count
	private void updateOptionalLabelAndText(ElemNode elemNode) {
		// Worked cases: min 0 and max 1 gives Optional: true, 1 and 1 gives Optional: false, -1
		// and 3 gives the loopZeroTo message with 3, 2 and -1 gives loopToUnbounded with 2, and 2
		// and 5 gives loopFromTo with 2 and 5. The both -1 test has to come before the single -1
		// tests, or an unbounded pair would be formatted with -1 as a count.
		int occurMinTimes = elemNode.getOccurMinTimes();
		int occurMaxTimes = elemNode.getOccurMaxTimes();
		if(occurMinTimes == 0 && occurMaxTimes == 1) {
			optionalLabel.setText(getLabel(PROP_OPTIONAL));
			optional.setText(String.valueOf(true));
		} else if(occurMinTimes == 1 && occurMaxTimes == 1) {
			optionalLabel.setText(getLabel(PROP_OPTIONAL));
			optional.setText(String.valueOf(String.valueOf(false)));
		} else if(occurMinTimes == -1 && occurMaxTimes == -1) {
			optionalLabel.setText(getLabel(PROP_LOOP));
			optional.setText(Messages.getMessage("ElemNodeProp.unbounded"));
		} else if (occurMinTimes == -1) {
			optionalLabel.setText(getLabel(PROP_LOOP));
			optional.setText(Messages.getMessage("ElemNodeProp.loopZeroTo", occurMaxTimes));
		} else if (occurMaxTimes == -1) {
			optionalLabel.setText(getLabel(PROP_LOOP));
			optional.setText(Messages.getMessage("ElemNodeProp.loopToUnbounded", occurMinTimes));
		} else {
			optionalLabel.setText(getLabel(PROP_LOOP));
			optional.setText(Messages.getMessage("ElemNodeProp.loopFromTo", occurMinTimes, occurMaxTimes));
		}		
	}

	/**
	 * Builds a finder over the whole map on each call, and the boolean tells find whether the
	 * element is on the left side. Any RuntimeException from the lookup becomes null, which
	 * setInput treats as nothing to show.
	 */
	private ElemNode adaptToElemNode(DSQLMap dsqlMap, DSQLMapElem mapElem) {
		DSQLMapModelStructElemFinder finder = new DSQLMapModelStructElemFinder(dsqlMap);
		TreeMapper.Side side = DsqlMapperUtils.getTreeMapperSide(dsqlMap, mapElem);
		try {
			return finder.find(mapElem, side == TreeMapper.Side.LEFT); 
		} catch (RuntimeException e) {
			return null;
		}
	}
	
	private CLabel createLabel(Composite composite, String label) {
		return getWidgetFactory().createCLabel(composite, getLabel(label));
	}

	private Text createTextField(Composite composite) {
		return createTextField(composite, 1, 1);
	}
	
	private Text createTextField(Composite composite, int horizontalSpan, int verticalSpan) {
		Text text = getWidgetFactory().createText(composite, "");
		text.setEditable(false);
		// Fills the cell horizontally and takes extra width, so fields stretch with the sheet; the
		// spans let description cover several columns.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, horizontalSpan, verticalSpan));
		return text;
	}
	
	private String getLabel(String label) {
		// Every caption gets the colon, both when it is created and when the optional caption is
		// rewritten.
		return label + COLON;
	}
	
	private String getText(String text) {
		// Maps a null property to an empty string, since SWT Text.setText rejects null.
		return text != null ? text : "";
	}
}
