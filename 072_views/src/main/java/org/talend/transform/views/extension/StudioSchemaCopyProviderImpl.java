/*
 * Turns Talend schema columns found on the clipboard into typed element nodes of a new structure.
 * The clipboard data is accepted only if it is a non-empty list whose first entry is one of the
 * two column types. The columns are then fed to a StructReader as SAX-style events: one document,
 * a "row" root element, and one child element per column, each given a data type looked up from
 * the column's Talend type. Columns with a blank label or an unmapped type are skipped, collected
 * and logged in a single warning. A SAXException is logged and turns into an empty result.
 */
package org.talend.transform.views.extension;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.StudioSchemaCopyProvider;
import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.ImporterStructNodeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructReader;
import com.valtano.util.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.ui.utils.SimpleClipboard;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.xml.sax.SAXException;

/**
 * Builds structure element nodes from Talend schema columns found on the clipboard.
 */
public class StudioSchemaCopyProviderImpl implements StudioSchemaCopyProvider {

	private static final Logger LOG = LoggerFactory.getLogger(StudioSchemaCopyProviderImpl.class);

	/**
	 * Name of the root element that wraps every column element.
	 */
	protected final static String ROW = "row"; //$NON-NLS-1$
	public final static String ROOT = "root"; //$NON-NLS-1$

	protected final static String TT_ID = "id_"; //$NON-NLS-1$

	// Talend type ids mapped to structure data types
	private static final Map<String, Integer> TYPE_MAPPING = Map.ofEntries(Map.entry(TT_ID + Boolean.class.getSimpleName(), 1),
			Map.entry(TT_ID + Byte.class.getSimpleName(), 10), Map.entry(TT_ID + Character.class.getSimpleName(), 5),
			Map.entry(TT_ID + String.class.getSimpleName(), 2), Map.entry(TT_ID + Date.class.getSimpleName(), 30),
			Map.entry(TT_ID + Double.class.getSimpleName(), 21), Map.entry(TT_ID + Float.class.getSimpleName(), 20),
			Map.entry(TT_ID + Integer.class.getSimpleName(), 12), Map.entry(TT_ID + Long.class.getSimpleName(), 13),
			Map.entry(TT_ID + Short.class.getSimpleName(), 11), Map.entry(TT_ID + BigDecimal.class.getSimpleName(), 22));
			

	@Override
	public List<BaseNode> getSchemaObjects() {
		Object data = SimpleClipboard.getInstance().getData();
		if (!(data instanceof List<?>)) {
			return Collections.emptyList();
		}
		List<?> columns = (List<?>) data;
		if (columns.isEmpty()) {
			return Collections.emptyList();
		}
		Object column = columns.get(0);
		// Only the first entry is type-checked; a later entry of another type gets a null label
		// and is skipped as invalid.
		if (!(column instanceof IMetadataColumn) && !(column instanceof MetadataColumn)) {
			return Collections.emptyList();
		}
		try {
			return buildBaseNodeList(columns);
		} catch (SAXException e) {
			LOG.error(Messages.getMessage("StudioSchemaCopyProvider.errorCopyingSchema"), e); //$NON-NLS-1$
			return Collections.emptyList();
		}
	}

	private List<BaseNode> buildBaseNodeList(List<?> columns) throws SAXException {
		List<BaseNode> baseNodeList = new ArrayList<>();
		// Each call creates a fresh structure node, so nodes from separate copies never share a
		// parent.
		RuntimeEngineInternal runtime = EditorApi.getEditorApi().getRuntime();
		StructNode structNode = createStructNode(runtime);
		StructReader reader = new StructReader(structNode, structNode.getProjectNode(), runtime);
		List<Object> invalidColumns = new ArrayList<>();
		final String uri = ""; //$NON-NLS-1$
		// The reader needs startDocument before any element and endDocument after the root is
		// closed; every startElement must be matched by an endElement in nesting order.
		reader.startDocument();
		// The root
		reader.startElement(uri, ROW, ROW, XmlUtils.EMPTY_ATTR);
		for (Object column : columns) {
			String label = getLabel(column);
			if (label == null || label.isBlank()) {
				invalidColumns.add(column);
				continue;
			}
			String talendType = getTalendType(column);
			final int dataType = resolveType(talendType);
			if (dataType == -1) {
				invalidColumns.add(column);
				continue;
			}
			reader.startElement(uri, label, label, XmlUtils.EMPTY_ATTR);
			// The new element is current only between its start and end events, so its data type
			// must be set here.
			ElemNode elementNode = (ElemNode) reader.getCurrentNode();
			elementNode.setDataType(dataType);
			reader.endElement(uri, label, label);
			// The returned list holds only the column elements, not the row root.
			baseNodeList.add(elementNode);
		}
		// Close the root
		reader.endElement(uri, ROW, ROW);
		reader.endDocument();
		// Skipped columns are reported once, after the document is closed, rather than per column.
		if (!invalidColumns.isEmpty()) {
			LOG.warn(Messages.getMessage("StudioSchemaCopyProvider.skippedSchemaColumns", invalidColumns)); //$NON-NLS-1$
		}
		return baseNodeList;
	}

	/**
	 * Creates the main structure node at the path "structure" in the runtime's current project,
	 * backed by ImporterStructNodeImpl.
	 */
	private StructNode createStructNode(RuntimeEngineInternal runtime) {
		BaseTypeNode structType = runtime.getType(StructNode.TYPE);
		return (StructNode) structType.createMainNode(runtime.getCurrentProject(), new Path("structure"),//$NON-NLS-1$
				ImporterStructNodeImpl.class, false);
	}

	/**
	 * Returns null for any object that is neither column type, which the caller treats as an
	 * invalid column.
	 */
	private String getLabel(Object column) {
		if (column instanceof IMetadataColumn) {
			return ((IMetadataColumn) column).getLabel();
		} if (column instanceof MetadataColumn) {
			return ((MetadataColumn) column).getLabel();
		}
		return null;
	}

	private String getTalendType(Object column) {
		if (column instanceof IMetadataColumn) {
			return ((IMetadataColumn) column).getTalendType();
		} if (column instanceof MetadataColumn) {
			return ((MetadataColumn) column).getTalendType();
		}
		return null;
	}

	/**
	 * The mapping keys are "id_" plus a simple class name, so "id_Integer" gives 12, while an
	 * unknown id such as "id_Object" or a null type gives -1, which marks the column as skipped.
	 */
	private static int resolveType(String talendType) {
		if (talendType == null) {
			return -1;
		}
		return TYPE_MAPPING.getOrDefault(talendType, -1);
	}
}
