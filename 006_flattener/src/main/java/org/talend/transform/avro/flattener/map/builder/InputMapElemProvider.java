package org.talend.transform.avro.flattener.map.builder;

/**
 * Input MapElem provider
 */
public interface InputMapElemProvider {

	/**
	 * @return root elem
	 */
	Object getRoot();

	/**
	 * @param elem
	 * @return true if has children else false
	 */
	boolean hasChildren(Object elem);

	/**
	 * @param elem
	 * @return children
	 */
	Object[] getChildren(Object elem);

	/**
	 * @param elem
	 * @return local name
	 */
	String getLocalName(Object elem);

	/**
	 * @param elem
	 * @return namespace index
	 */
	int getNamespaceIndex(Object elem);

	/**
	 * @param elem
	 * @return description
	 */
	String getDescription(Object elem);

	/**
	 * @param elem
	 * @return used count
	 */
	int getUsedCount(Object elem);

	/**
	 * @param elem
	 * @return group type
	 */
	int getGroupType(Object elem);

	/**
	 * @param elem
	 * @return data type
	 */
	int getDataType(Object elem);

	/**
	 * @param elem
	 * @return occurrence min times
	 */
	int getOccurMinTimes(Object elem);

	/**
	 * @param elem
	 * @return occurrence max times
	 */
	int getOccurMaxTimes(Object elem);

	/**
	 * @param elem
	 * @return min size
	 */
	int getMinSize(Object elem);

	/**
	 * @param elem
	 * @return max size
	 */
	int getMaxSize(Object elem);

}
