/*
 * Strategy that pulls one displayable value out of an element of type T.
 */
package org.talend.transform.dsql.map.editor.view.debug.utils;

public interface AttributeValueProvider<T> {
  Object getAttributeValue(T element);
}
