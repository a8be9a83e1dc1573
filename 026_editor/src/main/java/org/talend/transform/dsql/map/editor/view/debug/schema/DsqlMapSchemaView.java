/*
 * Read-only debug view that shows, as pretty-printed JSON, the Avro schema generated for the root
 * input or output element of the edited map, as chosen by the side given at construction.
 * createControl builds a non-editable DocViewer over a DocContent. refresh finds the root element
 * for the side, resolves its representation config (falling back to the default config for a root
 * without one), generates the schema and replaces the document text. setEditor must be called
 * before refresh does anything, and createControl must run before refresh or clear, since both
 * write to docContent.
 */
package org.talend.transform.dsql.map.editor.view.debug.schema;

import org.apache.avro.Schema;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugView;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.avsc.DSQLMapAvscGenerator;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapSchemaView implements DsqlMapDebugView {

	private DsqlMapEditorApi editor ;
	/**
	 * side decides both the title and which root element refresh reads.
	 */
	private TreeMapper.Side side ;

	private Composite composite;
	private DocViewer docViewer;
	private DocContent docContent;


	public DsqlMapSchemaView(TreeMapper.Side side) {
		this.side = side ;
	}

	@Override
	public String getTitle() {
		switch (side) {
		case LEFT:
			return "Input Schema";
		case RIGHT:
			return "Output Schema";
		default:
			// Only LEFT and RIGHT have titles; any other side gives null.
			return null;
		}
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		// create the viewer
		docViewer = new DocViewer();
		// set the configuration
		DocStyleProvider styleProvider = new DefaultDocStyleProvider();
		// The same style provider instance goes to both the source viewer configuration and the
		// viewer, so both colour text with one set of styles.
		DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);
		docViewer.setConfiguration(sourceViewerConfig);
		// set vertical ruler configuration
		VerticalRulerConfigurer verticalRulerConfigurer = new DefaultVerticalRulerConfigurer(true);
		docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
		// set style provider
		docViewer.setStyleProvider(styleProvider);
		// set editable
		docViewer.setEditable(false);
		// create the viewer control
		Control viewerCtrl = docViewer.createControl(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));

		// set input
		docContent = new DocContent();
		// The lexer is set on the content before it becomes the viewer's input.
		docContent.setLexer(new DefaultDocLexer());
		docViewer.setInput(docContent);
	}

	@Override
	public Control getControl() {
		return composite;
	}

	/**
	 * For AVRO, CSV and MAP representations the schema is rooted at the element returned by
	 * getRowElem when that is non-null, otherwise at mapElem; for example, a CSV root whose
	 * getRowElem gives a row element yields a schema for that row alone. Other representations
	 * always use mapElem.
	 */
	private Schema generateSchema(DSQLMapElem mapElem, RepConfigBase<?> repConfig) {
		DSQLMapAvscGenerator avscGenerator = new DSQLMapAvscGenerator(editor.getDsqlMap());
		DSQLMapElem rootSchemaElem = mapElem;
		switch (repConfig.getRepresentation()) {
		case AVRO:
			// fall-through
		case CSV:
			// fall-through
		case MAP:
			DSQLMapElem rowElement = DSQLMapModelUtils.getRowElem(mapElem);
			rootSchemaElem = (rowElement == null ? rootSchemaElem : rowElement);
			break;
		default:
			break;
		}
		return avscGenerator.generate(rootSchemaElem);
	}

	/**
	 * Only a root element without its own config gets the default one; a non-root element without
	 * a config gets null.
	 */
	private RepConfigBase<?> getOrCreateRepConfig(DSQLMapElem mapElem) {
		RepConfigBase<?> repConfig = getRepConfig(mapElem);
		if (DSQLMapModelUtils.isRoot(mapElem) && repConfig == null) {
			// no repconfig on root element : this is the default context
			// => create default represconfig
			repConfig = DSQLConfigUtils.getDefaultRepConfig();
		}
		return repConfig;
	}

	private RepConfigBase<?> getRepConfig(DSQLMapElem mapElem) {
		DSQLMapElemRepresentation rep = (mapElem.getRepresentation() != null ? mapElem.getRepresentation() : null);
		if (rep == null) {
			return null;
		}

		String repConfigAsString = rep.getRepConfig();
		// The representation stores its config as a JSON string, which is parsed here and turned
		// into a typed RepConfigBase by RepConfigUtils.
		JSONObject jo = new JSONObject(repConfigAsString);
		return RepConfigUtils.createRepConfig(jo);
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

	@Override
	public void setEditor(DsqlMapEditorApi editor) {
		this.editor = editor;
	}

	protected DSQLMapElem getRootMapElem() {
		DSQLMap dsqlMap = editor.getDsqlMap();
		switch (side) {
		case LEFT:
			return dsqlMap.getInputMapElem();
		case RIGHT:
			return dsqlMap.getOutputMapElem();
		default:
			return null;
		}
	}

	@Override
	public void refresh() {
		// With no editor, or no root element on this side, the text already shown is left
		// unchanged.
		if (editor != null) {
			DSQLMapElem rootMapElem = getRootMapElem();
			if (rootMapElem != null) {
				RepConfigBase<?> repConfig = getOrCreateRepConfig(rootMapElem);
				Schema schema = generateSchema(rootMapElem, repConfig);
				// Avro's Schema.toString(true) gives indented JSON.
				docContent.set(schema.toString(true));
			}
		}
	}

	@Override
	public void clear() {
		docContent.set("");
	}

	@Override
	public void dispose() {
		// Only the editor reference is dropped, so refresh does nothing until setEditor is called
		// again.
		this.editor = null;
	}
}
