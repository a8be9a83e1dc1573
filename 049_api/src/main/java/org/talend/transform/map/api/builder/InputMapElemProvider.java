package org.talend.transform.map.api.builder;

/**
 * Supplies the elements of the input structure used to build the input map element tree.
 */
public interface InputMapElemProvider {

	Object getRoot();

	/**
	 * MapBuilder builds a sequence when this is true and a primitive otherwise; getChildren is
	 * only called when it is true.
	 */
	boolean hasChildren(Object elem);

	Object[] getChildren(Object elem);

	String getLocalName(Object elem);

	int getNamespaceIndex(Object elem);

	String getDescription(Object elem);

	int getUsedCount(Object elem);

	int getGroupType(Object elem);

	int getDataType(Object elem);

	int getOccurMinTimes(Object elem);

	int getOccurMaxTimes(Object elem);

	int getMinSize(Object elem);

	int getMaxSize(Object elem);

}
