/*
 * Turns the Results of a DSQL map test run, keyed by output path, into combined display text,
 * formatted per-output results and raw per-output results. Each output's RepConfigBase chooses a
 * formatting path by representation. Preferences decide pretty printing, and the map decides JSON
 * reformatting and binary flat display. The combined text and the formatted list are built on
 * first request and then cached, while raw results are rebuilt on each call. Outputs written to a
 * NullOutputStream contribute no text and no result object.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunUtils;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.testrun.preferences.DsqlTestRunPreferences;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.io.config.CharRepConfigBase;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.org.json.JSONPrinter;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.print.BinaryPrintUtils;
import org.talend.transform.testrun.print.EDIPrintUtils;
import org.talend.transform.testrun.print.XMLPrintUtils;
import org.talend.transform.testrun.result.TestRunOutputResult;
import org.talend.transform.testrun.result.TestRunRawResult;
import org.talend.transform.testrun.result.TestRunResult;

public class DsqlTestRunResult  implements TestRunResult {

	/**
	 * Separator line written between two outputs in the combined text.
	 */
	private static final String MULTI_OUTPUT_SEPARATOR = "================================================================================\n";

	/**
	 * Null when the DSQLMap constructor is used, and getOutputName then falls back to the raw
	 * result key.
	 */
	private DsqlMapServices dsqlMapservices;
	private DSQLMap dsqlMap;
	/**
	 * Keyed by output element path. Each key is looked up in repConfigs and its representation is
	 * read, so every result path needs a config entry.
	 */
	private Map<String,Result> results;
	private Map<String,RepConfigBase<?>> repConfigs;
	/**
	 * Combined text, built lazily by getContent().
	 */
	private String content;
	/**
	 * Built lazily by getOutputResults(). The index and path lookups return null until that method
	 * has run.
	 */
	private List<TestRunOutputResult> outputResults;
	
	public DsqlTestRunResult(DsqlMapServices dsqlMapServices, Map<String, Result> results, Map<String, RepConfigBase<?>> repConfigs) {
		this.dsqlMapservices = dsqlMapServices;
		dsqlMap = dsqlMapServices.getDsqlMap();
		this.results = results;
		this.repConfigs = repConfigs;
	}
	
	public DsqlTestRunResult(DSQLMap dsqlMap, Map<String, Result> results, Map<String, RepConfigBase<?>> repConfigs) {
		this.dsqlMap = dsqlMap;
		this.results = results;
		this.repConfigs = repConfigs;
	}

	@Override
	public String getContent() {
		// Formatting runs once, and later calls return the same cached string.
		if (content == null) {
			content = getContent(results, repConfigs);
		}
		return content;
	}
	
	@Override
	public boolean hasResults() {
		// An empty formatted list still counts as having results when the raw map is non-empty,
		// for example when it holds only NullOutputStream outputs.
		if ((outputResults != null && !outputResults.isEmpty()) || (results != null && !results.isEmpty())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public TestRunOutputResult getOutputResult(int index) {
		// Negative or out-of-range indices, and a list that has not been built yet, give null
		// instead of an exception.
		return (outputResults != null && index < outputResults.size() && index >= 0) ? outputResults.get(index) : null;
	}

	@Override
	public TestRunOutputResult getOutputResult(String outputElemPath) {
		if (outputResults != null) {
			// Matching goes through DsqlTestRunUtils.pathMatch for the output side rather than
			// string equality, and the first match in list order wins.
			Optional<TestRunOutputResult> optionalOutputResult =
					outputResults.stream()
							.filter(res -> 
								DsqlTestRunUtils.pathMatch(res.getOutputElemPath(), outputElemPath, DSQLMap.Side.OUTPUT))
							.findFirst();
			return (optionalOutputResult.isPresent()) ? optionalOutputResult.get() : null;
		}
		else {
			return null;
		}
	}

	public List<TestRunOutputResult> getOutputResults() {
		if (outputResults == null) {
			outputResults = new ArrayList<>();
			// Follows the results map's iteration order, so list indices follow that order too.
			for (Map.Entry<String, Result> entry : results.entrySet()) {
				String path = entry.getKey();
				Result result = entry.getValue();
				if (isNullOutput(result)) {
					continue; // skip if no really any output
				}
				String outputName = getOutputName(path);
				RepConfigBase<?> repConfig = repConfigs.get(path);
				String content = getContent(result, repConfig);
				DsqlTestRunOutputResult outResult = 
						new DsqlTestRunOutputResult(path, outputName, content, repConfig.getRepresentation());
				outputResults.add(outResult);
			}
		}
		return outputResults;
	}

	@Override
	public List<TestRunRawResult> getRawResults() {
		// A new list is built on each call, unlike the cached formatted list.
		List<TestRunRawResult> outputResults = new ArrayList<>();
		for (Map.Entry<String, Result> entry : results.entrySet()) {
			String path = entry.getKey();
			Result result = entry.getValue();
			if (isNullOutput(result)) {
				continue; // skip if no really any output
			}
			String outputName = getOutputName(path);
			RepConfigBase<?> repConfig = repConfigs.get(path);
			String encoding = null;
			// Only character-based configs carry an encoding, and any other config leaves it null.
			if (repConfig instanceof CharRepConfigBase) {
				encoding = ((CharRepConfigBase) repConfig).getEncoding();
			}
			DsqlTestRunRawResult outResult = 
					new DsqlTestRunRawResult(path, outputName, entry.getValue(), repConfig.getRepresentation(), encoding);
			outputResults.add(outResult);
		}
		return outputResults;
	}

	/**
	 * Resolves a result key to the absolute path of its map element. The key itself is returned
	 * when no services are set, no element matches or no absolute path exists; for example, a key
	 * that matches no element comes back unchanged.
	 */
	private String getOutputName(String path) {
		if (dsqlMapservices != null) {
			String elemPath = DsqlTestRunUtils.cleanPath(path, DSQLMap.Side.OUTPUT);
			DSQLMapElem mapElem = DsqlTestRunUtils.getDSQLMapElem(elemPath, dsqlMapservices, DSQLMap.Side.OUTPUT);
			if (mapElem != null) {
				String mapElemPath = dsqlMapservices.getDsqlMapElemPaths().getAbsolutePath(mapElem);
				if (mapElemPath != null) {
					return mapElemPath;
				}
			}
		}
		return path;
	}

	private String getContent(Map<String, Result> results, Map<String, RepConfigBase<?>> repConfigs) {
		try {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, Result> entry : results.entrySet()) {
				// For outputs A then B the text becomes A, then a newline if A lacks one, then the
				// separator, then B. The length check keeps out a leading separator when earlier
				// outputs produced no text.
				if (!first && sb.length() > 0) {
					if (sb.charAt(sb.length()-1) != '\n') {
						sb.append('\n');
					}
					sb.append(MULTI_OUTPUT_SEPARATOR);
				}
				String content = getContent(entry.getValue(), repConfigs.get(entry.getKey()));
				if (content != null) {
					sb.append(content);
				}
				first = false;
			}
			return sb.toString();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			return Messages.getMessage("TestRunResult.resultFormattingFailed", sw.toString());
		}
	}
	
	/**
	 * The result represents an output to /dev/null 
	 */
	protected boolean isNullOutput(Result result) {
		// Only a StreamResult over a NullOutputStream counts, and writer-backed StreamResults and
		// other Result types return false.
		if (result instanceof StreamResult) {
			StreamResult streamResult = (StreamResult) result;
			return (streamResult.getOutputStream() instanceof NullOutputStream);	
		}
		return false;
	}
	
	protected String getContent(Result result, RepConfigBase<?> repConfig) {
		// A non-stream Result yields a message naming its class, and a null output yields null,
		// which the combining loop skips.
		if (result instanceof StreamResult) {
			StreamResult streamResult = (StreamResult) result;
			if (streamResult.getOutputStream() instanceof NullOutputStream) {
				return null;
			} else {
				return getContent(streamResult, repConfig);
			}
		} else {
			return Messages.getMessage("TestRunResult.unknownResultType", result.getClass());
		}
	}
	
	/**
	 * Get content of a single test run result.
	 */
	protected String getContent(StreamResult result, RepConfigBase<?> repConfig) {
		// Pretty-print preferences are read again on each call. The XML, COBOL and FLAT branches
		// cast repConfig to the matching config class to get its encoding.
		SchemaExternalConstants.Representation representation = repConfig.getRepresentation();
		switch (representation) {
			case XML: 
				if (DsqlTestRunPreferences.isPrettyPrintTestOutput()) {
					return getPrettyXMLResult(result, ((XmlRepConfig) repConfig).getEncoding());
				} else {
					return getStringResult(result);
				}
			case JSON:
				// JSON is reformatted only when DsqlTestRunUtils.isPrettyPrint reports false for
				// the output side; otherwise the writer text is shown as is.
				if (DsqlTestRunPreferences.isPrettyPrintTestOutput()  && !DsqlTestRunUtils.isPrettyPrint(dsqlMap, DSQLMap.Side.OUTPUT)) {
					return getPrettyJsonResult(result);
				} else {
					return getStringResult(result);
				}
			case AVRO:
				// AVRO always goes through the binary printer with UTF-8, whatever the preference
				// says.
				return getBinaryResultAsString(result, "UTF-8");
			case X12:
				if (DsqlTestRunPreferences.isPrettyPrintTestOutput()) {
					return getPrettyX12Result(result);
				} else {
					return getStringResult(result);
				}
			case EDIFACT:
				if (DsqlTestRunPreferences.isPrettyPrintTestOutput()) {
					return getPrettyEdifactResult(result);
				} else {
					return getStringResult(result);
				}
			case COBOL:
				return getBinaryResultAsString(result, ((CobolRepConfig) repConfig).getEncoding());
			case FLAT:
				// Flat output uses the binary printer only when the map reports its output side as
				// binary.
				if (DsqlTestRunUtils.isBinary(dsqlMap, DSQLMap.Side.OUTPUT)) {
					return getBinaryResultAsString(result, ((FlatRepConfig) repConfig).getEncoding());
				} else {
					return getStringResult(result);
				}
		case MAP:
			if (DsqlTestRunPreferences.isPrettyPrintTestOutput()) {
				return getPrettyMapResult(result);
			} else {
				return getStringResult(result);
			}
		default:
			// Any representation without its own case shows the writer's raw text.
			return getStringResult(result);
		}
	}

	/**
	 * Pretty print of binary result
	 */
	protected String getBinaryResultAsString(StreamResult result, String encoding) {
		// Reads the stream side of the StreamResult, while every other formatter here reads its
		// writer.
		OutputStream outputStream = result.getOutputStream();
		return BinaryPrintUtils.printBinary(outputStream, encoding);
	}

	protected String getPrettyJsonResult(StreamResult result) {
		String json = getStringResult(result);
		JSONPrinter printer = new JSONPrinter(3);
		return printer.prettyPrint(json);
	}

	protected String getPrettyXMLResult(StreamResult result, String encoding) {
		String resultAsString = getStringResult(result);
		return XMLPrintUtils.prettyPrintXML(resultAsString, encoding);
	}

	protected String getPrettyX12Result(StreamResult result) {
		String resultAsString = getStringResult(result);
		return EDIPrintUtils.prettyPrintX12(resultAsString);
	}

	protected String getPrettyEdifactResult(StreamResult result) {
		String resultAsString = getStringResult(result);
		return EDIPrintUtils.prettyPrintEdifact(resultAsString);
	}

	/**
	 * Ugly print for map result. Adds a new line after each map entry.
	 */
	protected String getPrettyMapResult(StreamResult result) {
		String resultAsString = getStringResult(result);
		// The regex puts a newline after each "},", so "{a},{b}" becomes "{a},", a line break,
		// then "{b}".
		return resultAsString.replaceAll("\\},", "\\},\n");
	}

	/**
	 * Raw string conversion of result
	 */
	protected String getStringResult(StreamResult result) {
		// A StreamResult with no writer shows as empty text. Otherwise the writer's toString
		// supplies the text, which for a StringWriter is what was written.
		if (result.getWriter() == null) {
			return "";
		}
		else {
			return result.getWriter().toString();
		}
	}

}
