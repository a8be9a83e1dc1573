/*
 * Holds a flattened schema: its column list, name, root, row and document-root names, and a pivot
 * node. reduceNames runs ColumnNameReducer over the columns, which sets their final names and
 * flags any still over the limit. The out-of-size methods then read those flags.
 */
package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.REMNode;

public class FlattenedSchemaModel implements FlattenedModel {

	private String _name;
	private String _docRoot;
	private String _rootName;
	private String _rowName;
	private List<Column> _columns;
	private REMNode _pivot;

	public FlattenedSchemaModel() {
		_columns = new ArrayList<Column>();
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public void setRootName(String rootName) {
		_rootName = rootName;
	}
	
	public String getRootName() {
		return _rootName;
	}
	
	public String getRowName() {
		return _rowName;
	}

	public void setRowName(String rowName) {
		_rowName = rowName;
	}
	
	public void addColumn(Column column) {
		_columns.add(column);
	}

	public List<Column> getColumns() {
		// Read-only view over the live list, so columns added later through addColumn show through
		// it.
		return Collections.unmodifiableList(_columns);
	}
	
	public int getSize() {
		return _columns.size();
	}
	
	public Column getColumn(int index) {
		return _columns.get(index);
	}

	public boolean isEmpty() {
		return _columns.isEmpty();
	}

	public String getDocRoot() {
		return _docRoot;
	}

	public void setDocRoot(String docRoot) {
		_docRoot = docRoot;
	}

	public REMNode getPivot() {
		return _pivot;
	}

	public void setPivot(REMNode pivot) {
		_pivot = pivot;
	}
	
	/**
	 * A maximum of 0 or less only resolves name clashes without shortening; each column's name is
	 * set by the reducer.
	 */
	public void reduceNames(int columnNameMaxLength) {
		ColumnNameReducer reducer = new ColumnNameReducer(_columns);
		reducer.setColumnNameMaxLength(columnNameMaxLength);
		reducer.reduce();
	}

	@Override
	public boolean hasOutOfSizeStatus() {
		return _columns.stream().anyMatch(c -> c.isOutOfSize());
	}
	
	@Override
	public IStatus getOutOfSizeStatus() {
		return getOutOfSizeStatus(Messages.getMessage("FlattenedSchemaModel.outOfSizeStatus")); //$NON-NLS-1$
	}

	public IStatus getOutOfSizeStatus(String message) {
		// IStatus.WARNING goes into the code argument. The severity starts as OK and rises to
		// WARNING only when a child is added, so with no out-of-size column the result is an empty
		// OK status. Each child carries one out-of-size column's reduced name.
		MultiStatus multiStatus = new MultiStatus("org.talend.transform.flattener", IStatus.WARNING, message); //$NON-NLS-1$
		for (Column column : _columns) {
			if (column.isOutOfSize()) {
				Status status = new Status(IStatus.WARNING, "org.talend.transform.flattener", column.getReducedName()); //$NON-NLS-1$
				multiStatus.add(status);
			}
		}
		return multiStatus;
	}

}
