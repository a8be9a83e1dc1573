/*
 * Extends the execution status with the per-run data a map uses. This covers value sets and
 * validation elements looked up by index or name, date and binary converters, and an optional
 * cache keyed by map location. It also holds execution properties and variables, plus saved output
 * values stored per target object, including iterated lists that can be reset for a target. An
 * instance can be bound to the current thread through MapExecutionRuntimeContextManager.
 */
package org.talend.transform.runtime.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines some exchange data for map execution,
 * such as execution properties, variables, etc.
 *
 */
public interface MapExecutionRuntimeContext extends MapExecutionStatus {
	public ValidationElem getValidationElem(List<?> valueSets, int key);
	public ValidationElem getValidationElem(List<?> valueSets, String key);
	public Set<String> getValueSet(int valueSetIndex);

	public List<?> getValueSets();
	public Map<ValidationElem, ValidationElem> getValidationElemMap();
	public DateConverter getDateConverter();
	public BinaryConverter getBinaryConverter();

	public boolean isCaching();
	public Object getCachedItem(String mapLocationKey);
	public void addCachedItem(String mapLocationKey, Object set);

	public Map<String, Object> getExecutionProperties();
	public void setExecutionProperties(Map<String, Object> executionProperties);

	public Map<String, String> getVariableMap();
	public void setVariableMap(Map<String, String> variableMap);

	public void saveOutputValue(String outputName, Object outputValue, Object target);
	public Object getSavedOutputValue(String outputName, Object target);
	public List<Object> sequenceToList(Object value);
	public String valueToString(Object value);

	public void saveOutputIterValues(String outputName, List<Object> outputValue, List<Object> targets);
	public List<Object> getSavedOutputIterValues(String outputName, Object target);
	public void resetIterSaved(Object target);

	public StatusItem addMapNode(StatusItem stP, String nodeId);
}
