/*
 * Describes one labelled detail attached to a status item: a name, a description object, a reason
 * code saying what kind of detail it is, and labels and paths for the container and element it
 * points at. Reason codes come in bands: up to 100, then 101 to 109, then 200 and above.
 */
package org.talend.transform.runtime.common;

public interface DescriptionItem {

	int REASON_NONE = 0;
	int REASON_VALIDATION_DESC = 1;

	int REASON_EDI_ELEMENT_REFERENCE = 20;
	int REASON_EDI_ELEMENT_POSITION = 21;
	int REASON_EDI_ELEMENT_TYPE = 22;
	int REASON_EDI_ELEMENT_POSITION_COMPOSITE = 23;
	int REASON_EDI_ELEMENT_POSITION_REPEAT = 24;

	int REASON_LAST_PUBLIC = 100;

	int REASON_ENCLOSING_ELEM = 101;
	int REASON_NODE = 102;
	int REASON_REF_HANDLE = 103;
	int REASON_REFED_ELEM = 104;
	int REASON_SOURCE_ELEM = 105;
	int REASON_NEW_MAP_ELEM = 106;
	int REASON_REMOTE_NODE = 107;
	int REASON_LOCAL_NODE = 108;
	int REASON_ROW_ELEM = 109;

	int REASON_EXCEPTION = 200;
	int REASON_TEXT = 201;
	int REASON_VALUE = 202;
	int REASON_GENERATED_CODE_TEXT = 203;

	/**
	 * Both bounds reuse existing codes, 101 being REASON_ENCLOSING_ELEM and 109 REASON_ROW_ELEM,
	 * so the range spans exactly the nine codes declared between them.
	 */
	int REASON_NODE_START = 101;
	int REASON_NODE_END = 109;

	boolean FOR_EXPORT = true;

	public String getName();
	public Object getDescription();
	public int getReason();
	public String getReasonName();
	public int getPriority();

	public boolean writeNodeReason(StringBuffer sb);

	public String getContainerLabel();
	public String getContainerPath();
	public String getElementLabel();
	public String getElementPath();

	/**
	 * The id of the map element the item is about; null when the item names none.
	 */
	default String getElementId() {
		return null;
	}

}
