/*
 * Read-only access to a tree of untyped input elements: start at getRoot, walk it with hasChildren
 * and getChildren, and ask each element for its name, counts, type codes and size bounds.
 */
package org.talend.transform.flattener.map.builder;

public interface InputMapElemProvider {

  Object getRoot();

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
