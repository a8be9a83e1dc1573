/*
 * Runtime context for one map execution. It forwards status reporting to a MapExecutionStatus and
 * holds the variable and execution-property maps set by the caller, plus a validation element map.
 * It also stores output values keyed first by element name and then by a context object. Single
 * values and iterated value lists live in two separate two-level maps, each created lazily on its
 * first save, so reads before any save return null. Sequence conversions go to the
 * XQueryObjectConverter. Caching is reported as off and the cache accessors throw, and both
 * value-set getters return null.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.runtime.common.BinaryConverter;
import org.talend.transform.runtime.common.DataFormatConverterBinary;
import org.talend.transform.runtime.common.DataFormatConverterDate;
import org.talend.transform.runtime.common.DateConverter;
import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;
import org.talend.transform.runtime.lib.xquery.XQueryObjectConverter;

/**
 * Implements functions for the runtime environment of the execution.
 */
public class MapExecutionRuntimeContextImpl implements MapExecutionRuntimeContext {

	/**
	 * Used only by addMapNode, to build the path of the map node.
	 */
	private final MapLocation _mapLocation;
	/**
	 * Every addItem, createStatusItem and severity query goes to this status, and getStatus
	 * returns the same instance.
	 */
	private final MapExecutionStatus _status;
	private final XQueryObjectConverter _xqueryObjectConverter;
	/**
	 * A LinkedHashMap, so iteration follows insertion order. The getter returns the map itself, so
	 * callers fill it directly.
	 */
	private final Map<ValidationElem, ValidationElem> _validationElemMap;
	/**
	 * Null until setVariableMap is called. The map is stored by reference, not copied.
	 */
	private Map<String, String> _variableMap;
	private Map<String, Object> _executionProperties;
	/**
	 * Maps element name to a map from context to the last saved value. Null until the first
	 * saveOutputValue.
	 */
	private Map<String, Map<Object, Object>> _valueElemMap;
	/**
	 * Maps element name to a map from context to the accumulated list of values. Null until the
	 * first saveOutputIterValues.
	 */
	private Map<String, Map<Object, List<Object>>> _valueIterElemMap;

	/**
	 * Constructor
	 */
	public MapExecutionRuntimeContextImpl(MapLocation mapLocation, MapExecutionStatus status,
			XQueryObjectConverter sequenceConverter) {
		_mapLocation = mapLocation;
		_status = status;
		_xqueryObjectConverter = sequenceConverter;
		_validationElemMap = new LinkedHashMap<ValidationElem, ValidationElem>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getValidationElemMap
	 * ()
	 */
	public Map<ValidationElem, ValidationElem> getValidationElemMap() {
		return _validationElemMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getVariableMap()
	 */
	public Map<String, String> getVariableMap() {
		return _variableMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionRuntimeContext#setVariableMap(
	 * java.util.Map)
	 */
	public void setVariableMap(Map<String, String> map) {
		_variableMap = map;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getValidationElem(
	 * java.util.List, int)
	 */
	public ValidationElem getValidationElem(List<?> list, int startIndex) {
		// Builds a new ValidationElemImpl on every call. Nothing is put into the validation
		// element map here.
		return new ValidationElemImpl(list, startIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getValidationElem(
	 * java.util.List, java.lang.String)
	 */
	public ValidationElem getValidationElem(List<?> list, String mapElemPath) {
		return new ValidationElemImpl(list, mapElemPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getHighestSeverityLevel
	 * ()
	 */
	public SeverityLevel getHighestSeverityLevel() {
		return _status.getHighestSeverityLevel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#addItem(org.talend
	 * .transform.runtime.common.SeverityLevel, int, java.lang.Throwable)
	 */
	public StatusItem addItem(SeverityLevel SeverityLevel, int errorCode, Throwable exception) {
		// The parameter named SeverityLevel hides the enum type name inside this method; it holds
		// the severity value.
		return _status.addItem(SeverityLevel, errorCode, exception);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#addItem(org.talend
	 * .transform.runtime.common.SeverityLevel, int)
	 */
	public StatusItem addItem(SeverityLevel SeverityLevel, int errorCode) {
		return _status.addItem(SeverityLevel, errorCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#createStatusItem
	 * (org.talend.transform.runtime.common.SeverityLevel, int)
	 */
	public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
		// With MapExecutionStatusImpl, the built item is not added to the status list and gets no
		// sequence number.
		return _status.createStatusItem(severityLevel, errorCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getStatusItems()
	 */
	public List<StatusItem> getStatusItems() {
		return _status.getStatusItems();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getExecutionProperties
	 * ()
	 */
	public Map<String, Object> getExecutionProperties() {
		return _executionProperties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#setExecutionProperties
	 * (java.util.Map)
	 */
	public void setExecutionProperties(Map<String, Object> executionProperties) {
		_executionProperties = executionProperties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#addMapNode(org
	 * .talend.transform.runtime.common.StatusItem, java.lang.String)
	 */
	public StatusItem addMapNode(StatusItem re, String mapElem) {
		// Adds a node with reason 102. Its container is the map itself at '/' followed by the map
		// path, and its element is mapElem, both typed MAP_ELEMENT. For map path "proj/m" the
		// container path is "/proj/m". The same item is returned for chaining.
		re.addNode(102, ModelType.MAP_ELEMENT.getNumValue(),
				'/' + _mapLocation.getMapPath(), ModelType.MAP_ELEMENT.getNumValue(), mapElem);
		return re;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getDateConverter()
	 */
	public DateConverter getDateConverter() {
		// Returns a new converter on every call; nothing is kept between calls.
		return new DataFormatConverterDate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getBinaryConverter
	 * ()
	 */
	public BinaryConverter getBinaryConverter() {
		return new DataFormatConverterBinary();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#isCaching()
	 */
	public boolean isCaching() {
		// Callers must check this before using the two cache methods below, which always throw
		// UnsupportedOperationException.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getCachedItem(
	 * java.lang.String)
	 */
	public Object getCachedItem(String key) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#addCachedItem
	 * (java.lang.String, java.lang.Object)
	 */
	public void addCachedItem(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#saveOutputValue
	 * (java.lang.String, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void saveOutputValue(String elem, Object value, Object context) {
		if (_valueElemMap == null) {
			_valueElemMap = new HashMap<String, Map<Object, Object>>();
		}
		Map<Object, Object> valueMap = _valueElemMap.get(elem);
		if (valueMap == null) {
			valueMap = new HashMap<Object, Object>();
			_valueElemMap.put(elem, valueMap);
		}
		// A later save for the same element and context replaces the earlier value. A null context
		// works as a HashMap key.
		valueMap.put(context, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getSavedOutputValue
	 * (java.lang.String, java.lang.Object)
	 */
	@Override
	public Object getSavedOutputValue(String elem, Object context) {
		// A null result means either that nothing was saved for this element and context or that
		// null was saved; the two cases cannot be told apart.
		if (_valueElemMap == null) {
			return null;
		}
		Map<Object, Object> valueMap = _valueElemMap.get(elem);
		if (valueMap == null) {
			return null;
		}
		return valueMap.get(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#saveOutputIterValues
	 * (java.lang.String, java.util.List, java.util.List)
	 */
	@Override
	public void saveOutputIterValues(String elem, List<Object> values, List<Object> contexts) {
		// An empty contexts list stores nothing, but the outer and per-element maps are still
		// created.
		if (_valueIterElemMap == null) {
			_valueIterElemMap = new HashMap<String, Map<Object, List<Object>>>();
		}
		Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
		if (valueIterMap == null) {
			valueIterMap = new HashMap<Object, List<Object>>();
			_valueIterElemMap.put(elem, valueIterMap);
		}
		// The first context to receive values stores its own copy of the caller's list, and later
		// saves addAll into that copy. Other contexts and the caller's list are not affected.
		for (Object context : contexts) {
			// For example, saving [a] for contexts c1 and c2 and then [b] for c1 leaves c1 with
			// [a, b] and c2 with [a].
			List<Object> foundValues = valueIterMap.get(context);
			if (foundValues == null) {
				valueIterMap.put(context, new ArrayList<Object>(values));
			} else {
				foundValues.addAll(values);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getSavedOutputIterValues
	 * (java.lang.String, java.lang.Object)
	 */
	@Override
	public List<Object> getSavedOutputIterValues(String elem, Object context) {
		// Returns the stored list itself, so changes the caller makes show up in later reads and
		// saves for that context.
		if (_valueIterElemMap == null) {
			return null;
		}
		Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
		if (valueIterMap == null) {
			return null;
		}
		return valueIterMap.get(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#resetIterSaved
	 * (java.lang.Object)
	 */
	@Override
	public void resetIterSaved(Object context) {
		// Drops this context's accumulated lists under every element and leaves other contexts
		// alone. Single values saved by saveOutputValue are not touched.
		if (_valueIterElemMap == null) {
			return;
		}
		for (Map<Object, List<Object>> valueIterMap : _valueIterElemMap.values()) {
			valueIterMap.remove(context);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#sequenceToList
	 * (java.lang.Object)
	 */
	@Override
	public List<Object> sequenceToList(Object sequenceOfValues) {
		// Both conversions are delegated to the converter given at construction.
		return _xqueryObjectConverter.sequenceToList(sequenceOfValues);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#valueToString
	 * (java.lang.Object)
	 */
	@Override
	public String valueToString(Object obj) {
		return _xqueryObjectConverter.valueToString(obj);
	}

	/**
	 * Get the execution status
	 */
	public MapExecutionStatus getStatus() {
		return _status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#getOverallSeverity
	 * ()
	 */
	@Override
	public int getOverallSeverity() {
		// The numeric value of the highest severity found among the status items.
		return getStatus().getOverallSeverity();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#exportToXml(java
	 * .io.Writer)
	 */
	@Override
	public void exportToXml(Writer writer) throws IOException {
		getStatus().exportToXml(writer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionRuntimeContext#isOK()
	 */
	@Override
	public boolean isOK() {
		return getStatus().isOK();
	}

	@Override
	public Set<String> getValueSet(int valueMapInd) {
		// Returns null for any index, because this context keeps no value sets.
		return null;
	}

	@Override
	public List<?> getValueSets() {
		return null;
	}

}
