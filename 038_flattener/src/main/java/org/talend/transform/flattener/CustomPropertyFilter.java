package org.talend.transform.flattener;

/**
 * Interface used to customize the flattener to filter custom properties for the schema. <br>
 */
public interface CustomPropertyFilter {

  /**
   * Indicate if a property should be filtered or not<br>
   * @param propertyName the name of the property
   * @param isType <code>true</code> if the property is a type property
   * @return <code>true</code> if the property is filtered
   */
    boolean isFiltered(String propertyName, boolean isType);
}
