package org.talend.transform.runtime.common;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Converts data of a structure from one representation to another; each instance id names one set
 * up conversion.
 */
public interface StructConverter extends CommonExecutor {

	@Override
	public StructConverter setLoggingLevel(LoggingLevel level);

	@Override
	public StructConverter setExceptionThreshold(SeverityLevel threshold);

	public StructConverter setUp(String structInstanceId, StructLocation structLocation) throws StructConfigurationException;

	public StructConverter setSource(String structInstanceId, Source source, String sourceRepName);

	public StructConverter setResult(String structInstanceId, Result result, String resultRepName);

	public StructConverter setExecutionProperties(String structInstanceId, Map<String, Object> props);

	public StructConversionStatus convert(String structInstanceId) throws StructConfigurationException, StructConversionException;

	public void freeConversionResources(String structInstanceId);

	/**
	 * The path under which the configurations converting a structure from one representation to
	 * another are kept: "Orders" from Xml to Json gives "Orders_Xml_Json".
	 */
	public static String getRepToRepStructPath(String structPath, String inRepName, String outRepName) {
		return structPath + "_" + inRepName + "_" + outRepName;
	}
}
