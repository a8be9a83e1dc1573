package org.talend.transform.runtime.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Map runtime context that is available only during Map execution. After Map has been executed this context is removed.
 * This is so every map execution to have its own context. Keep in
 * mind map instance is shared in between different simultaneous executions,
 * so executors should not contain mutable state.
 *
 */
public interface MapExecutionRuntimeContext extends MapExecutionStatus {

    /**
     * The map instance is shared between simultaneous executions, so per-execution lookups like
     * these live on this context rather than on the executor. One overload finds a validation
     * element by input iteration info and a numeric node id, the other by iteration position and a
     * port name.
     */
    ValidationElem getValidationElem(List<?> inputIterInfo, int nodeId);
    ValidationElem getValidationElem(List<?> iterPos, String portName);
    /**
     * Keyed by numeric node id, whereas cached items and saved output values are keyed by string
     * node or port names.
     */
    Set<String> getValueSet(int nodeId);

    /**
     * Keys and values are both validation elements, and the map belongs to the current execution
     * only.
     */
    Map<ValidationElem, ValidationElem> getValidationElemMap();

    /**
     * @return instance of {@link DateConverter} that provides functionality for date conversion
     */
    DateConverter getDateConverter();

    /**
     * @return instance of {@link BinaryConverter} that provides functionality for binary conversions
     */
    BinaryConverter getBinaryConverter();

    /**
     * @return true if devices that hold current item are being cached during run.
     */
    boolean isCaching();

    /**
     * Stores item cached for device.
     *
     * @param portName id of port that cached item belongs to
     * @param item actual cached item
     */
    void addCachedItem(String portName, Object item);

    /**
     * Returns cached current item for specified port id.
     *
     * @param portName ID for which cached item is being retrieved
     * @return previously cached item for device, returns null in case there is no item cached for requested node id.
     */
    Object getCachedItem(String portName);

    /**
     * @return runtime properties that are set to this map executor
     */
    Map<String, Object> getExecutionProperties();

    /**
     * Sets runtime properties to this template executor, previous runtime properties are not being remembered or appended -
     * everything is overwritten.
     *
     * @param properties properties to set to executor
     */
    void setExecutionProperties(Map<String, Object> properties);

    /**
     * @return current map of bound variables
     */
    Map<String, String> getVariableMap();

    /**
     * Bind variables to map.
     *
     * NOTE: Every previous bound variable not included in the new map is unbound.
     *
     * @param variableMap new mapping of variables
     */
    void setVariableMap(Map<String, String> variableMap);

    /**
     * Saves value of compound value on key.
     *
     * @param nodeId
     * @param key in form of output iterator values for branch where value should be saved
     * @param value actual value of item to save
     */
    void saveOutputValue(String nodeId, Object key, Object value);

    /**
     * Retrieves previously saved value on defined key
     *
     * @param nodeId
     * @param key in form of output iterator values for branch from where value should be retrieved
     * @return stored value, null in case there was no value previously saved for given key
     */
    Object getSavedOutputValue(String nodeId, Object key);

    /**
     * @param gen wrapper of sequence
     * @return sequence represented as java list
     */
    List<Object> sequenceToList(Object gen);

    /**
     * Saves iterator values for iterator set on key.
     *
     * @param iterId ID of iterator set should be stored for
     * @param key in form of output iterator values for branch where iterator info should be saved
     * @param iterInfo actual iterator info to save
     */
    void saveOutputIterValues(String iterId, List<Object> key, List<Object> iterInfo);

    /**
     * Retrieves previously saved value for defined iteform output iterator values for branch from where value should be retrieved
     *
     * @param nodeId
     * @param key
     * @return stored value, null in case there was no value previously saved for given key
     */
    List<Object> getSavedOutputIterValues(String nodeId, Object key);

    /**
     * Takes an untyped key, as getSavedOutputValue and getSavedOutputIterValues do.
     */
    void resetIterSaved(Object key);

    /**
     * Checks if the node have been already added to the iteration and adds it if not.
     *
     * @return old status if node was already added, new status if node was not added yet
     */
    StatusItem addMapNode(StatusItem status, String nodeId);
}
