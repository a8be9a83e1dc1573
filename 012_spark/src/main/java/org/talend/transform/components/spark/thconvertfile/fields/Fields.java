package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Keeps every field of the struct node in node order, plus the subset that is selected. The
 * selected list has its own order and is what equals compares.
 */
public class Fields {

	private static final String FIELD_SEP = "####";
	private static final String FIELD_SELECTED = "#select#";

	private List<Field> originalFieldList = new ArrayList<Field>();

	private List<Field> selectedList = new ArrayList<Field>();
	private String codePage;

	private StructNode structNode;

	public Fields(StructNode structNode, String codePage) {
		this.structNode = structNode;
		init();
		this.codePage = codePage;
	}

	private void init() {
		Set<String> structFieldsStr = FieldUtil.getFields(structNode);
		for (String fieldName : structFieldsStr) {
			Field field = FieldUtil.createDefaultField(structNode, fieldName);
			originalFieldList.add(field);
		}
	}

	/**
	 * Replaces the default field of the same name with the given field, at the
	 * same position, and marks the given field as selected.
	 */
	public void merge(Field field) {
		// A field whose name matches no default field is ignored. A matched one keeps the
		// default's position but is appended at the end of the selection.
		Field defaultField = getByName(field.getFieldName());
		if (defaultField != null) {
			int previousIndex = originalFieldList.indexOf(defaultField);
			originalFieldList.remove(defaultField);
			originalFieldList.add(previousIndex, field);
			selectedList.removeAll(Collections.singleton(defaultField));
			selectedList.add(field);
		}
	}

	public void restore() {
		// Selects every field in node order and drops any earlier selection order.
		selectedList = new ArrayList<Field>(originalFieldList);
	}

	/**
	 * Writes only selected fields, in node order, each with the select marker before it and a
	 * separator after it. For parts s1 and s2 the result is "#select#s1####select#s2####". An
	 * empty selection gives "".
	 */
	public String serializeToString() {
		String result = "";
		for (Field field : originalFieldList) {
			if (isSelected(field)) {
				result += (FIELD_SELECTED + field.serializeToString() + FIELD_SEP);
			}
		}
		return result;
	}

	/**
	 * Builds a Fields object from a string representation. Starts from the
	 * default fields of the node and merges in the fields parsed from the
	 * string.
	 */
	public static Fields parse(StructNode node, String codePage, String fieldsStr) {

		Fields result = new Fields(node, codePage);

		// A blank string yields the default fields with nothing selected. String.split drops the
		// trailing empty token after the last separator.
		if (fieldsStr.trim().length() > 0) {
			for (String fieldStr : fieldsStr.split(FIELD_SEP)) {
				boolean isSelected = false;
				if (fieldStr.startsWith(FIELD_SELECTED)) {
					fieldStr = fieldStr.substring(FIELD_SELECTED.length());
					isSelected = true;
				}
				Field field = Field.parse(node, fieldStr);
				// for stored signature that are invalid
				if (field == null) {
					// One unparsable entry rejects the whole string.
					throw new IllegalArgumentException("\"" + fieldsStr + "\" is not a valid String representation for a " + Fields.class.getSimpleName());
				}
				// merge always selects the field, so entries without the marker are unselected
				// again right after.
				result.merge(field);
				if (!isSelected) {
					result.unselect(field.getFieldName());
				}
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Fields)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		Fields rhs = (Fields) obj;
		return new EqualsBuilder().append(this.codePage, rhs.codePage).append(this.selectedList, rhs.selectedList).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).append(this.codePage).append(this.selectedList).toHashCode();
	}

	public List<Field> getSelectedFields() {
		return Collections.unmodifiableList(selectedList);
	}

	public boolean select(String fieldName) {
		Field field = getByName(fieldName);
		if (field != null) {
			// Selecting an already selected field adds it a second time. The result is true
			// whenever the name is known.
			return selectedList.add(field);
		}
		return false;
	}

	public boolean unselect(String fieldToRemove) {
		Field field = getByName(fieldToRemove);
		if (field != null) {
			// Only the first occurrence is removed.
			return selectedList.remove(field);
		}
		return false;
	}

	public boolean isSelected(Field field) {
		return selectedList.contains(field);
	}

	public List<Field> getFields() {
		// we don't want this list to be updated
		// without the supervision of this class
		return Collections.unmodifiableList(originalFieldList);
	}

	public String getCodePage() {
		return codePage;
	}

	/**
	 * Returns the first field whose name matches exactly, or null.
	 */
	public Field getByName(String fieldName) {
		for (Field defaultField : originalFieldList) {
			if (defaultField.getFieldName().equals(fieldName)) {
				return defaultField;
			}
		}
		return null;
	}

	/**
	 * Lays the fields out one after another, each field taking the maximum
	 * size of its element node as length.
	 */
	public void calculateStartAndLength() {
		// Every field counts here, selected or not. Sizes 3, 5 and 2 give starts 0, 3 and 8.
		int position = 0;
		for (Field field : getFields()) {
			int length = field.getElemNode().getMaxSize();
			field.setStart(position);
			field.setLength(length);
			position += length;
		}
	}
}
