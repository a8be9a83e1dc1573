/*
 * Drives struct conversions through one shared runtime engine. All of its state lives in static
 * concurrent maps, so every instance of the class sees the same data. setUp stores the project
 * name and struct path under the bare instance id. setSource, setResult and setExecutionProperties
 * store their values under a key built from the instance id and the calling thread's id. convert
 * builds or reuses a cached StructRuntime, runs prepare and then run, and throws once a status
 * reaches the configured threshold.
 */
package org.talend.transform.runtime.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.CommonConstants;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StructConfigurationException;
import org.talend.transform.runtime.common.StructConversionException;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.runtime.common.StructLocation;

/**
 * {@link StructConverter} implementation keeping sources, results and properties per struct instance and thread.
 *
 */
public class StructConverterImpl implements StructConverter {

  private final static String PROJECT_ADDED_CLASSPATH = "project.added.classpath";
  private final static String STRUCT_CONVERT_OUTPUTREP = "struct.convert.outputRep";
  private final static String STRUCT_CONVERT_INPUTREP = "struct.convert.inputRep";
  private final static String STRUCT_PATH = "struct.path";
  private final static String STRUCT_PROJECT_NAME = "struct.projectName";

  /**
   * Cached runtimes keyed by "<instanceId>_<inputRep>_<outputRep>"; cleanUp is the only method
   * that removes entries.
   */
  private static Map<String, StructRuntime> _structRuntimes = new ConcurrentHashMap<String, StructRuntime>();
  /**
   * Keys are either a bare instance id (project name and path from setUp) or an instance-thread id
   * (representation names and execution properties); the inner maps are plain HashMaps.
   */
  private static Map<String, Map<String, String>> _structProperties = new ConcurrentHashMap<String, Map<String, String>>();
  /**
   * Sources, and results in the next map, are keyed by the instance-thread id, so each thread
   * converting the same struct instance keeps its own pair.
   */
  private static Map<String, Source> _sources = new ConcurrentHashMap<String, Source>();
  private static Map<String, Result> _results = new ConcurrentHashMap<String, Result>();
  /**
   * The severity value at which convert throws; it starts at 64, the same value
   * setExceptionThreshold uses for levels it does not map.
   */
  private static AtomicInteger _exceptionThreshold = new AtomicInteger(64);

  public StructConverterImpl() {
  }

  @Override
  public StructConverter setLoggingLevel(final LoggingLevel level) {
    String levelStr = null;
    // Switching on a null level throws NullPointerException; levels other than INFO and DEBUG map
    // to "infrequent".
    switch (level) {
    case INFO:
      levelStr = "frequent";
      break;
    case DEBUG:
      levelStr = "all";
      break;
    default:
      levelStr = "infrequent";
    }
    // Applied to the shared engine instance, so the setting reaches every converter, with output
    // sent to the console.
    RuntimeEngineHolder.getInstance().setLogging(levelStr, "console");
    return this;
  }

  @Override
  public CommonExecutor setLoggingLevel(final String level) {
    return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
  }

  /**
   * Conversions run on the engine of the Eclipse-based runtime.
   */
  @Override
  public boolean isEclipseRuntime() {
    return true;
  }

  @Override
  public StructConverter setExceptionThreshold(final SeverityLevel status) {
    // INFO sets 1, WARN 2, ERROR 4 and any other level 64; convert checks each status's highest
    // severity level against this value with isGreaterOrEqualsTo.
    switch (status) {
    case INFO:
      _exceptionThreshold.set(1);
      break;
    case WARN:
      _exceptionThreshold.set(2);
      break;
    case ERROR:
      _exceptionThreshold.set(4);
      break;
    default:
      _exceptionThreshold.set(64);
    }
    return this;
  }

  /**
   * Clears all cached runtimes, sources, results and properties, even those not released by
   * {@link #freeConversionResources(String)}.
   */
  @Override
  public void cleanUp() {
    // The maps are static, so this clears the state of every struct instance and thread, not only
    // this converter's.
    _sources.clear();
    _results.clear();
    _structProperties.clear();
    _structRuntimes.clear();
  }

  @Override
  public StructConverter setUp(final String structInstanceId, final StructLocation structLocation)
      throws StructConfigurationException {
    // Stored under the bare instance id, not the thread key, so setUp can run on any thread;
    // createStructRuntime later reads both values from this entry.
    addProperty(structInstanceId, STRUCT_PROJECT_NAME, structLocation.getProjectName());
    addProperty(structInstanceId, STRUCT_PATH, structLocation.getRelativePath());
    return this;
  }

  private static void addProperty(final String structInstanceId, final String property, final String value) {
    // The inner map is created on the first property for a key; a later put of the same property
    // overwrites the earlier value.
    Map<String, String> map = _structProperties.get(structInstanceId);
    if (map == null) {
      map = new HashMap<String, String>();
      _structProperties.put(structInstanceId, map);
    }
    map.put(property, value);
  }

  /**
   * @throws StructConfigurationException
   *           if no properties were set for the given id
   */
  private static String getRequiredProperty(final String structInstanceId, final String property)
      throws StructConfigurationException {
    Map<String, String> map = _structProperties.get(structInstanceId);
    if (map == null) {
      throw new StructConfigurationException(
          MessageFormat.format(MessagesApi.getString("StructConverterImpl.noproperty_err"), structInstanceId, property));
    }
    // Only a missing map throws; a map without this property returns null, so setSource without
    // setResult leaves the output representation null.
    return map.get(property);
  }

  @Override
  public StructConverter setSource(final String structInstanceId, final Source source, final String sourceRepName) {
    // Keyed by the calling thread, so convert must run on the same thread that set the source.
    final String structThreadId = getStructThreadId(structInstanceId);
    _sources.put(structThreadId, source);
    addProperty(structThreadId, STRUCT_CONVERT_INPUTREP, sourceRepName);
    return this;
  }

  @Override
  public StructConverter setResult(final String structInstanceId, final Result result, final String resultRepName) {
    final String structThreadId = getStructThreadId(structInstanceId);
    _results.put(structThreadId, result);
    addProperty(structThreadId, STRUCT_CONVERT_OUTPUTREP, resultRepName);
    return this;
  }

  @Override
  public StructConverter setExecutionProperties(final String structInstanceId, final Map<String, Object> props) {
    final String structThreadId = getStructThreadId(structInstanceId);
    // Only String values are kept and other values are dropped silently; keys share a map with the
    // representation names, so an equal key overwrites them.
    for (Map.Entry<String, Object> prop: props.entrySet()) {
      final String key = prop.getKey();
      final Object value = prop.getValue();
      if (value instanceof String) {
        addProperty(structThreadId, key, (String) value);
      }
    }
    return this;
  }

  @Override
  public StructConversionStatus convert(final String structInstanceId) throws StructConfigurationException,
      StructConversionException {
    // On first use this needs the setUp properties under the bare id and the representation names
    // under this thread's id; otherwise getRequiredProperty throws StructConfigurationException.
    final StructRuntime structRuntime = getStructRuntime(structInstanceId);
    if (structRuntime == null) {
      throw new StructConfigurationException(MessagesApi.getString("StructConverterImpl_no_runtime_err"));
    }
    final String structThreadId = getStructThreadId(structInstanceId);
    final Source source = _sources.get(structThreadId);
    final Result result = _results.get(structThreadId);
    // The flag comes from this thread's execution properties and is applied to the cached runtime
    // before prepare.
    if (ignoreSkiplines(structThreadId)) {
      structRuntime.ignoreSkipLines();
    }
    // do prepare as well
    final ExecutionStatus prepareStatus = structRuntime.prepare();
    // prepare runs on every convert call, and its status is checked before run, so a prepare
    // status at the threshold stops the conversion before run is called.
    if (prepareStatus.getHighestSeverityLevel().isGreaterOrEqualsTo(_exceptionThreshold.get())) {
      throw new StructConversionException(prepareStatus.toString());
    }
    final ExecutionStatus status = structRuntime.run(source, result);
    if (status.getHighestSeverityLevel().isGreaterOrEqualsTo(_exceptionThreshold.get())) {
      throw new StructConversionException(status.toString());
    }
    // A status below the threshold is returned rather than thrown.
    return status;
  }

  protected boolean ignoreSkiplines(final String structThreadId) {
    final Map<String, String> structProperties = _structProperties.get(structThreadId);
    // When this thread has no property map, the result is false rather than an error.
    final Object ignoreSkipLinesProp = structProperties != null ? structProperties.get("IgnoreSkipLines") : null;
    // Compared with equals, so only a value equal to CommonConstants.TRUE turns the flag on.
    if (ignoreSkipLinesProp != null && ignoreSkipLinesProp instanceof String
        && CommonConstants.TRUE.equals((String) ignoreSkipLinesProp)) {
      return true;
    }
    return false;
  }

  @Override
  public void freeConversionResources(final String structInstanceId) {
    final String structThreadId = getStructThreadId(structInstanceId);
    // Removes only the calling thread's entries; the cached runtime and the setUp properties under
    // the bare id remain until cleanUp.
    _sources.remove(structThreadId);
    _results.remove(structThreadId);
    _structProperties.remove(structThreadId);
  }

  /**
   * Returns the cached runtime for the struct instance and its input/output representations, creating it on first
   * use.
   *
   * @throws StructConfigurationException
   */
  private static StructRuntime getStructRuntime(final String structInstanceId) throws StructConfigurationException {
    final String structThreadId = getStructThreadId(structInstanceId);
    final String sourceRepName = getRequiredProperty(structThreadId, STRUCT_CONVERT_INPUTREP);
    final String resultRepName = getRequiredProperty(structThreadId, STRUCT_CONVERT_OUTPUTREP);
    // input/output reps are combined into the key, as the same struct may need different
    // struct runtime instances for different inputs and results
    final String runtimeKey = new StringBuilder(String.valueOf(structInstanceId)).append("_").append(sourceRepName)
        .append("_").append(resultRepName).toString();
    // Example: instance "s1" with representations "XML" and "JSON" gives the key "s1_XML_JSON"; a
    // null representation appears as "null" in the key.
    StructRuntime structRuntime = _structRuntimes.get(runtimeKey);
    if (structRuntime == null) {
      structRuntime = createStructRuntime(structInstanceId, sourceRepName, resultRepName);
      // A null from the engine becomes an exception, so no null is ever cached.
      if (structRuntime == null) {
        throw new StructConfigurationException(MessagesApi.getString("StructConverterImpl_conversion_init_err"));
      }
      _structRuntimes.put(runtimeKey, structRuntime);
    }
    return structRuntime;
  }

  /**
   * @throws StructConfigurationException
   */
  private static StructRuntime createStructRuntime(final String structInstanceId, final String sourceRepName,
      final String resultRepName) throws StructConfigurationException {
    // Read from the bare instance id written by setUp, unlike the representation names, which come
    // from the thread key.
    final String structProject = getRequiredProperty(structInstanceId, STRUCT_PROJECT_NAME);
    final String structPath = getRequiredProperty(structInstanceId, STRUCT_PATH);
    setupProject(structProject);
    final RuntimeEngine runtimeInst = RuntimeEngineHolder.getInstance();
    // The current project is set on the shared engine just before the struct lookup, so the lookup
    // runs with this project selected.
    runtimeInst.setCurrentProject(structProject);
    return runtimeInst.getStructRuntime(structPath, sourceRepName, resultRepName);
  }

  /**
   * Loads the project if it is not loaded yet
   *
   * @param structProject
   * @throws StructConfigurationException
   *           when project loading fails
   */
  private static void setupProject(final String structProject) throws StructConfigurationException {
    try {
      // A false return and an IOException or URISyntaxException all surface as
      // StructConfigurationException; the exception cases wrap their cause.
      final boolean loaded = RuntimeEngineHolder.setupProject(structProject);
      if (!loaded) {
        throw new StructConfigurationException(
            MessageFormat.format(MessagesApi.getString("StructConverterImpl.project_loading_err"), structProject));
      }
    } catch (IOException | URISyntaxException e) {
      throw new StructConfigurationException(e);
    }
  }

  /**
   * Returns something like, <structInstanceId>_<current threadId>
   */
  private static String getStructThreadId(final String structInstanceId) {
    // Example: instance "s1" on thread id 17 gives "s1_17"; a null id gives "null_17".
    return new StringBuilder(String.valueOf(structInstanceId)).append("_")
        .append(Long.toString(Thread.currentThread().getId())).toString();
  }
}
