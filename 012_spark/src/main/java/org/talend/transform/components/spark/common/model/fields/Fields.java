/*
 * Holds the fixed-position fields of a record, built by FieldUtil.getFixedFields from the root
 * record, plus a subset marked as selected. Selected fields are kept present in the full list: the
 * constructor with selections and expand both rebuild the list and then run mergeSelected. select,
 * unselect and merge change the selection by field name. serializeToString writes only the
 * selected fields, and equals and hashCode compare only the code page and the selection.
 */
package org.talend.transform.components.spark.common.model.fields;

import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Fields {

	private static final String FIELD_SEP = "####";
	private static final String FIELD_SELECTED = "#select#";

	/**
	 * All fields found so far, in the order getFixedFields returned them, with merged fields kept
	 * in place or added at the end.
	 */
	private List<Field> originalFieldList = new ArrayList<>();
	/**
	 * The selection, kept in the order fields were added, which matters because equals compares it
	 * as an ordered list.
	 */
	private List<Field> selectedList = new ArrayList<>();
	private String codePage;
	private ElemNode rootRecord;

	public Fields(final ElemNode rootRecord, final String codePage) {
		this(rootRecord, codePage, FieldUtil.DEFAULT_SIGNATUREFIELDS_SIZE);
	}

	public Fields(final ElemNode rootRecord, final String codePage, final int initSize) {
		this.codePage = codePage;
		this.rootRecord = rootRecord;

		originalFieldList = FieldUtil.getFixedFields(this.rootRecord, initSize);
	}

	public Fields(final ElemNode rootRecord, final String codePage, final int initSize,
			final List<Field> selectedFields) {
		this.rootRecord = rootRecord;
		this.codePage = codePage;
		this.selectedList.addAll(selectedFields);

		// Passing the selections lets getFixedFields widen its search until every selected name is
		// found or no new fields appear; mergeSelected then appends any that are still missing.
		originalFieldList = FieldUtil.getFixedFields(this.rootRecord, selectedFields, initSize);
		mergeSelected();
	}

	/**
	 * Reset field, appending or modifying and select after.
	 *
	 * @param field
	 */
	public void merge(Field field) {
		Field originalField = getOriginalByName(field.getFieldName());
		if (originalField != null) {
			// Putting the new field back at the old index keeps its position, so the serialized
			// order does not change.
			int previousIndex = originalFieldList.indexOf(originalField);
			originalFieldList.remove(originalField);
			originalFieldList.add(previousIndex, field);
		} else {
			originalFieldList.add(field);
		}
		if (!selectedList.contains(field)) {
			selectedList.add(field);
		}
	}

	/**
	 * Select all fields
	 */
	public void restore() {
		// A copy, so that later select and unselect calls do not change the full list.
		selectedList = new ArrayList<>(originalFieldList);
	}

	/**
	 * Serialize to String.
	 *
	 * @return The string representation
	 */
	public String serializeToString() {
		// For selected fields A and B this gives "#select#" + A + "####" + "#select#" + B +
		// "####", with a trailing separator.
		String result = "";
		for (Field field : originalFieldList) {
			if (isSelected(field)) {
				result += FIELD_SELECTED;
				result += field.serializeToString();
				result += FIELD_SEP;
			}
		}
		return result;
	}

	/**
	 * @param obj
	 * @return true if this and obj are equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Fields)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		Fields rhs = (Fields) obj;
		// rootRecord and the full list are not compared, so two instances expanded to different
		// sizes are equal if their code page and ordered selection match.
		return new EqualsBuilder().append(this.codePage, rhs.codePage).append(this.selectedList, rhs.selectedList)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).append(this.codePage).append(this.selectedList).toHashCode();
	}

	public List<Field> getSelectedFields() {
		return Collections.unmodifiableList(selectedList);
	}

	/**
	 * Returns false for an unknown name or a field that is already selected.
	 */
	public boolean select(String fieldName) {
		Field field = getOriginalByName(fieldName);
		if (field != null) {
			if (!selectedList.contains(field)) {
				return selectedList.add(field);
			}
		}
		return false;
	}

	public boolean unselect(String fieldToRemove) {
		Field field = getOriginalByName(fieldToRemove);
		if (field != null) {
			return selectedList.remove(field);
		}
		return false;
	}

	public boolean isSelected(Field field) {
		return selectedList.contains(field);
	}

	public List<Field> getFields() {
		return Collections.unmodifiableList(originalFieldList);
	}

	/**
	 * @return the codePage
	 */
	public String getCodePage() {
		return codePage;
	}

	/**
	 * Linear scan that returns the first field with that name, or null.
	 */
	public Field getOriginalByName(String fieldName) {
		Field field;
		Iterator<Field> iterator = originalFieldList.iterator();
		while (iterator.hasNext()) {
			field = iterator.next();
			if (field.getFieldName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Reset field, appending a number of new field given by the size.
	 *
	 * @param size
	 */
	public void expand(int size) {
		// With 10 fields, expand(5) asks for 15. The list is rebuilt from scratch, so fields
		// merged earlier are dropped here and have to be re-added by mergeSelected.
		originalFieldList = FieldUtil.getFixedFields(rootRecord, originalFieldList.size() + size);
		mergeSelected();
	}

	/**
	 * Merges into the original list the selected fields it does not contain.
	 */
	private void mergeSelected() {
		// merge adds to selectedList only when the field is absent, and each field here comes from
		// that list, so the list being iterated is not changed.
		for (Field selected : selectedList) {
			if (!originalFieldList.contains(selected)) {
				merge(selected);
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("Fields [rootRecord=").append(this.rootRecord).append(", codePage=")
				.append(this.codePage).append(", originalFieldList=").append(this.originalFieldList)
				.append(", selectedList=").append(this.selectedList).append("]").toString();
	}

	public List<ElemNode> extractElemNodes() {
		List<ElemNode> elemNodes = new LinkedList<>();
		ElemNode elemNode;
		RuntimeElemNode rElemNode;
		// Fields whose node is not an ElemNode are skipped.
		for (Field field : originalFieldList) {
			rElemNode = field.getElemNode();
			if (rElemNode instanceof ElemNode) {
				elemNode = (ElemNode) rElemNode;
				elemNodes.add(elemNode);
			}
		}
		return elemNodes;
	}
}
