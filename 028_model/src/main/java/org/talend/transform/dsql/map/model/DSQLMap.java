/*
 * Holds one mapping document: a name, input and output structure paths, the root input and output
 * element trees, an optional streaming configuration and an optional ordered list of parameterized
 * expression definitions. The JSON constructor reads each part under a fixed key, and toJson
 * writes each part back under the same key, passing nested parts to their own toJson. Both element
 * trees are built through this map's own element factory, and id lookups through getMapElemById
 * and the resolver method get go to that same factory. The definition list stays null until it is
 * loaded or first added to, and the definition accessors treat null as having no definitions.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

/**
 * Represents a DSQLMap, loadable from a JSON object.
 */
public class DSQLMap implements DSQLMapIdResolver {

  public static final String DSQL_MAP_FILE_EXTENSION = "dsqlmap";

  public static final String KEY_MAP_NAME = "name";

  private static final String KEY_OUTPUT_MAP_ELEM = "outputMapElem";

  private static final String KEY_INPUT_MAP_ELEM = "inputMapElem";

  private static final String KEY_OUTPUT_STRUCTURE_PATH = "outputStructurePath";

  private static final String KEY_INPUT_STRUCTURE_PATH = "inputStructurePath";

  private static final String KEY_STREAMING_CONFIG = "streamingConfig";

  private static final String KEY_PARAM_EXPR_DEFINITIONS = "paramExprDefinitions";

  private String _name;

  private String _inputStructurePath;

  private String _outputStructurePath;

  private DSQLMapElem _inputMapElem;

  private List<DSQLParamExprDefinition> _paramExprDefinitions;

  private DSQLMapElem _outputMapElem;

  /**
   * Created for each map before any constructor body runs, so the JSON constructor can hand it to
   * the element loaders and later id lookups reach the same instance.
   */
  private final DSQLMapElemFactory _factory = new DSQLMapElemFactory();

  private DSQLStreamingConfig _streamingConfig;

  /**
   * Tells which side of the mapping a caller works on; isInput and isOutput are plain comparisons
   * against the two constants.
   */
  public static enum Side {

    INPUT,
    OUTPUT;

    public boolean isInput() {
      if (this == INPUT) {
        return true;
      }
      return false;
    }

    public boolean isOutput() {
      if (this == OUTPUT) {
        return true;
      }
      return false;
    }
  }

  public DSQLMap() {
  }

  /**
   * Creates a DSQLMap from a JSON object.
   * @param json JSON object to load
   */
  public DSQLMap(JSONObject json) {
    // Delegates to the empty constructor, which does nothing, then reads each key. The element
    // trees are built from nested objects by the factory, and the streaming config by the
    // DSQLStreamingConfig constructor.
    this();
    _name = JSONReadUtils.loadString(json, KEY_MAP_NAME);
    _inputStructurePath = JSONReadUtils.loadString(json, KEY_INPUT_STRUCTURE_PATH);
    _outputStructurePath = JSONReadUtils.loadString(json, KEY_OUTPUT_STRUCTURE_PATH);
    // The input and output trees go through the same factory that get and getMapElemById later
    // query.
    _inputMapElem = JSONReadUtils.loadObject(json, KEY_INPUT_MAP_ELEM, _factory::from);
    _outputMapElem = JSONReadUtils.loadObject(json, KEY_OUTPUT_MAP_ELEM, _factory::from);
    _streamingConfig = JSONReadUtils.loadObject(json, KEY_STREAMING_CONFIG, DSQLStreamingConfig::new);
    // Definitions are read last. When their key is absent, the field stays null rather than
    // becoming an empty list.
    _paramExprDefinitions = loadParamExprDefinitions(json);
  }

  /**
   * Builds the definition list in array order, wrapping each entry as a DSQLParamExprDefinition.
   * Each entry is cast to JSONObject, so a non-object entry throws ClassCastException. Returns
   * null when the key is missing, and an empty list for an empty array.
   */
  private List<DSQLParamExprDefinition> loadParamExprDefinitions(JSONObject json) {
    if (json.has(KEY_PARAM_EXPR_DEFINITIONS)) {
      List<DSQLParamExprDefinition> definitions = new ArrayList<>();
      JSONArray array = json.getJSONArray(KEY_PARAM_EXPR_DEFINITIONS);
      array.forEach(o -> definitions.add(new DSQLParamExprDefinition((JSONObject) o)));
      return definitions;
    }
    return null;
  }

  /**
   * Returns name of the DSQLMap.
   * @return name of the DSQLMap
   */
  public String getName() {
    return _name;
  }

  /**
   * Sets name of the DSQLMap.
   * @param name name to set
   * @return this DSQLMap
   */
  public DSQLMap setName(String name) {
    _name = name;
    return this;
  }

  public String getInputStructurePath() {
    return _inputStructurePath;
  }

  public DSQLMap setInputStructurePath(String inputStructurePath) {
    _inputStructurePath = inputStructurePath;
    return this;
  }

  public String getOutputStructurePath() {
    return _outputStructurePath;
  }

  public DSQLMap setOutputStructurePath(String outputStructurePath) {
    _outputStructurePath = outputStructurePath;
    return this;
  }

  /**
   * Returns the root element of the input schema.
   * @return root element of the input schema
   */
  public DSQLMapElem getInputMapElem() {
    return _inputMapElem;
  }

  /**
   * Sets an input map element as root of the input schema.
   * @param inputMapElem input MapElem
   * @return this DSQLMap
   */
  public DSQLMap setInputMapElem(DSQLMapElem inputMapElem) {
    _inputMapElem = inputMapElem;
    return this;
  }

  /**
   * True only for a non-null, non-empty list, so an empty list loaded from an empty array counts
   * as having no definitions.
   */
  public boolean hasParameterizedExprDefinitions() {
    if (_paramExprDefinitions != null && !_paramExprDefinitions.isEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Returns a read-only view of the live list: later adds and removes show through it, but callers
   * cannot change it. Returns null when no list exists, so callers must check before iterating.
   */
  public List<DSQLParamExprDefinition> getParameterizedExprDefinitions() {
    return _paramExprDefinitions != null ? Collections.unmodifiableList(_paramExprDefinitions) : null;
  }

  /**
   * Copies definition names in list order. Returns null when the list was never created, and a
   * zero-length array when the list exists but is empty, for example after its only definition was
   * removed.
   */
  public String[] getAllParameterizedExprNames() {
    String[] names = null;
    if (_paramExprDefinitions != null) {
      names = new String[_paramExprDefinitions.size()];
      for (int i = 0; i < names.length; i++) {
        names[i] = _paramExprDefinitions.get(i).getName();
      }
      return names;
    }
    return names;
  }

  /**
   * Matches names ignoring case by lowercasing both sides, so "Rate" and "RATE" name the same
   * definition. The name must not be null, since it is lowercased without a check.
   */
  public boolean hasParameterizedExprDefinition(String name) {
    return _paramExprDefinitions != null
        ? _paramExprDefinitions.stream().anyMatch(def -> def.getName().toLowerCase().equals(name.toLowerCase()))
        : false;
  }

  /**
   * Uses the same case-insensitive match as hasParameterizedExprDefinition. When several
   * definitions differ only in case, the first in list order is returned. Returns null when the
   * list is missing or nothing matches.
   */
  public DSQLParamExprDefinition getParameterizedExprDefinition(String name) {
    if (_paramExprDefinitions != null) {
      Optional<DSQLParamExprDefinition> optDef = _paramExprDefinitions
          .stream()
          .filter(def -> def.getName().toLowerCase().equals(name.toLowerCase()))
          .findFirst();
      return optDef.isPresent() ? optDef.get() : null;
    }
    return null;
  }

  /**
   * Looks the definition up with equals rather than by name. Returns -1 both when there is no list
   * and when the definition is not in it.
   */
  public int getParameterizedExprDefinitionIndex(DSQLParamExprDefinition definition) {
    if (_paramExprDefinitions != null) {
      return _paramExprDefinitions.indexOf(definition);
    }
    return -1;
  }

  /**
   * Creates the list on first add, so a map built empty, or from JSON without definitions, gains a
   * list here.
   */
  public void addParameterizedExprDefinition(DSQLParamExprDefinition definition) {
    if (_paramExprDefinitions == null) {
      _paramExprDefinitions = new ArrayList<>();
    }
    _paramExprDefinitions.add(definition);
  }

  /**
   * The index must lie between 0 and the current size, or ArrayList.add throws
   * IndexOutOfBoundsException. With a freshly created empty list, only 0 is valid.
   */
  public void addParameterizedExprDefinition(int index, DSQLParamExprDefinition definition) {
    if (_paramExprDefinitions == null) {
      _paramExprDefinitions = new ArrayList<>();
    }
    _paramExprDefinitions.add(index, definition);
  }

  /**
   * Throws IllegalStateException when no list exists, and IllegalArgumentException when no name
   * matches ignoring case. Returns the position the definition held before removal; for example,
   * removing the second of three returns 1. That value can be passed to
   * addParameterizedExprDefinition(int, ...) to put the definition back in the same place.
   */
  public int removeParameterizedExprDefinition(String name) {
    if (_paramExprDefinitions == null) {
      throw new IllegalStateException("No parameterized expression defined in the DSQL map");
    }
    DSQLParamExprDefinition paramExprDef = getParameterizedExprDefinition(name);
    if (paramExprDef == null) {
      throw new IllegalArgumentException("Unknown parameterized expression " + name);
    }
    // The index is taken before removal because remove shifts later entries down.
    int index = _paramExprDefinitions.indexOf(paramExprDef);
    _paramExprDefinitions.remove(paramExprDef);
    return index;
  }

  /**
   * Returns the root element of the output schema.
   * @return root element of the output schema
   */
  public DSQLMapElem getOutputMapElem() {
    return _outputMapElem;
  }

  /**
   * Sets an output map element as root of the output schema.
   * @param outputMapElem output MapElem
   * @return this DSQLMap
   */
  public DSQLMap setOutputMapElem(DSQLMapElem outputMapElem) {
    _outputMapElem = outputMapElem;
    return this;
  }

  /**
   * Retrieves a MapElem given its id.
   * @param id id of the MapElem to retrieve
   * @return retrieved map element
   */
  public DSQLMapElem getMapElemById(String id) {
    // Looks ids up in this map's factory, the one used to build both element trees, and gives the
    // same result as get.
    return _factory.get(id);
  }

  public DSQLMapElemFactory getFactory() {
    return _factory;
  }

  /**
   * Writes each part through putOpt, passing null for a missing name, path, tree, config or
   * definition list.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    JSONWriteUtils.putOpt(json, KEY_MAP_NAME, _name);
    JSONWriteUtils.putOpt(json, KEY_INPUT_STRUCTURE_PATH, _inputStructurePath);
    JSONWriteUtils.putOpt(json, KEY_OUTPUT_STRUCTURE_PATH, _outputStructurePath);
    JSONWriteUtils.putOpt(json, KEY_INPUT_MAP_ELEM, (_inputMapElem == null) ? null : _inputMapElem.toJson());
    JSONWriteUtils.putOpt(json, KEY_OUTPUT_MAP_ELEM, (_outputMapElem == null) ? null : _outputMapElem.toJson());
    JSONWriteUtils.putOpt(json, KEY_STREAMING_CONFIG, (_streamingConfig == null) ? null : _streamingConfig.toJson());
    // An empty definition list is passed as null, just like a missing list. Each definition is
    // written through its getJSONObject.
    JSONWriteUtils.putOpt(json, KEY_PARAM_EXPR_DEFINITIONS,
        (_paramExprDefinitions != null && !_paramExprDefinitions.isEmpty())
            ? JSONWriteUtils.writeObjects(_paramExprDefinitions, o -> o.getJSONObject())
            : null);
    return json;
  }

  /**
   * Resolver entry point, identical to getMapElemById.
   */
  @Override
  public DSQLMapElem get(String id) {
    return _factory.get(id);
  }

  public DSQLStreamingConfig getStreamingConfig() {
    return _streamingConfig;
  }

  public DSQLMap setStreamingConfig(DSQLStreamingConfig streamingConfig) {
    _streamingConfig = streamingConfig;
    return this;
  }

}
