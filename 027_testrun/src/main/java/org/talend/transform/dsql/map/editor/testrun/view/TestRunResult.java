/*
 * Turns the outputs of a test run into one displayable string. Results and rep configs are paired
 * by index, and each output is formatted according to its representation and the user's
 * pretty-print preference. The outputs are then joined with a separator line. getContent() builds
 * the text on first call and caches it. Any exception during formatting produces a localized
 * message carrying the stack trace instead. Only StreamResult outputs are rendered, read from
 * their writer, or from their output stream for binary formats.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Objects;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunUtils;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.testrun.binary.BinaryPrintUtils;
import org.talend.transform.dsql.map.editor.testrun.preferences.DsqlTestRunPreferences;
import org.talend.transform.dsql.map.editor.testrun.utils.EDIPrintUtils;
import org.talend.transform.dsql.map.editor.testrun.utils.XMLPrintUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Represents the result of a Test Run operation.
 */
public class TestRunResult {
    
    // Separates the content of consecutive outputs
    private static final String MULTI_OUTPUT_SEPARATOR = "================================================================================\n"; //$NON-NLS-1$
    
    /**
     * The DSQLMap that was test run
     */
    private DSQLMap dsqlMap;
    
    /**
     * The <code>Result</code> objects of the test run
     */
    private List<Result> results;
    
    /**
     * The <code>RepConfigBase</code> objects matching the results
     */
    private List<RepConfigBase<?>> repConfigs;
    
    /**
     * The formatted content of the results, computed on first access
     */
    private String content;
    
    
    /**
     * Constructor.
     * 
     * @param dsqlMap The DSQLMap that was test run
     * @param results The <code>Result</code> objects of the test run
     * @param repConfigs The <code>RepConfigBase</code> objects matching the results
     */
    public TestRunResult(DSQLMap dsqlMap, List<Result> results, List<RepConfigBase<?>> repConfigs) {
        this.dsqlMap = dsqlMap;
        this.results = results;
        this.repConfigs = repConfigs;
    }
    
    /**
     * <p>Getter.</p>
     *
     * @return a {@link org.talend.transform.dsql.map.model.DSQLMap} object.
     */
    public DSQLMap getDsqlMap() {
        return dsqlMap;
    }
    
    /**
     * Provides access to the result content.
     * 
     * @return The result content.
     */
    public String getContent() {
        // The lists are held by reference, so changes made to them after the first call are not
        // reflected in the cached text.
        if (content == null) {
            content = getContent(results, repConfigs);
        }
        return content;
    }

    /**
     * repConfigs must have an entry for every index of results; a shorter list throws
     * IndexOutOfBoundsException, which the catch below reports as a formatting failure.
     */
    private String getContent(List<Result> results, List<RepConfigBase<?>> repConfigs) {

        try {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < results.size(); i++) {
                // The separator is written only once something has been appended, so skipped
                // (null) outputs add none. For example, outputs null, "a", "b" give "a\n", then
                // the separator line, then "b".
                if (i > 0 && sb.length() > 0) {
                    // Starts the separator on its own line when the previous output did not end
                    // with a newline.
                    if (sb.charAt(sb.length() -1) != '\n') {
                        sb.append('\n');
                    }
                    sb.append(MULTI_OUTPUT_SEPARATOR);
                }
                String content = getContent(results.get(i), repConfigs.get(i));
                // Null means the output was discarded, so nothing is appended for it.
                if (content != null) {
                    sb.append(content);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            final StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return Messages.getMessage("TestRunResult.resultFormattingFailed", sw.toString()); //$NON-NLS-1$
        }
    }

    protected String getContent(Result result, RepConfigBase<?> repConfig) {

        // TODO handle other types of result
        if (result instanceof StreamResult) {
            StreamResult streamResult = (StreamResult) result;
            // Null output stream produce no result
            if (streamResult.getOutputStream() instanceof NullOutputStream) {
                return null;
            }
            // The cast selects the StreamResult overload; without it this method would call itself
            // recursively.
            return getContent((StreamResult) result, repConfig);
        }
        return Messages.getMessage("TestRunResult.unknownResultType", result.getClass()); //$NON-NLS-1$
    }
    
    protected String getContent(StreamResult result, RepConfigBase<?> repConfig) {
        
        // A null representation makes the switch throw NullPointerException, which the list-level
        // catch handles.
        final SchemaExternalConstants.Representation representation = repConfig.getRepresentation();
        
        switch (representation) {
        case XML:
            if (DsqlTestRunPreferences.isPrettyPrintTestOutput()) {
                // Each cast assumes the config subclass matches the representation; a mismatch
                // throws ClassCastException, reported as a formatting failure.
                return getPrettyXMLResult(result, ((XmlRepConfig) repConfig).getEncoding());
            } else {
                 return getStringResult(result);
            }
        case JSON:
            // Reformatting is skipped when the map already pretty-prints its own JSON output, even
            // if the preference is on.
            if (DsqlTestRunPreferences.isPrettyPrintTestOutput() && !DsqlTestRunUtils.isPrettyPrint(dsqlMap, DSQLMap.Side.OUTPUT)) {
                return getPrettyJsonResult(result);
            } else {
                return getStringResult(result);
            }
        case AVRO:
            // AVRO output is always shown as a binary dump, whatever the preference.
            return getBinaryResultAsString(result, "UTF-8"); //$NON-NLS-1$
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
            // For flat output, the map's binary setting decides between a binary dump and plain
            // text, and the preference is ignored.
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
            return getStringResult(result);
        }
    }

    protected String getBinaryResultAsString(StreamResult result, String encoding) {

        // Binary formats read the output stream rather than the writer.
        final OutputStream outputStream = result.getOutputStream();
        return BinaryPrintUtils.printBinary(outputStream, encoding);
    }

    /**
     * Parses the text as a sequence of top-level JSON values and re-indents each array or object
     * by 3 spaces, putting each value after the first on its own line. Empty text gives an empty
     * string. For example, `{"a":1}[2]` becomes the indented object, a newline, then the indented
     * array.
     */
    protected String getPrettyJsonResult(StreamResult result) {
        
        final int indentFactor = 3;
        final String json = getStringResult(result);
        
        final StringBuilder sb = new StringBuilder();
        final JSONTokener tokener = new JSONTokener(json);
        Object firstToken = null;
        // Only the first value is handled here, so that a lone scalar can be treated specially
        // below.
        if (tokener.more()) {
            Object value = tokener.nextValue();
            if (value instanceof JSONArray) {
                sb.append(((JSONArray) value).toString(indentFactor));
            } else if (value instanceof JSONObject) {
                sb.append( ((JSONObject) value).toString(indentFactor));
            } else {
                // Not a JSON array or object
                firstToken = value; 
            }
        }
        // Set only when the first value was a scalar.
        if (firstToken != null) {
            // A single non-structured value: keep the original text as is
            if (!tokener.more()) {
                // A scalar that is the only value keeps its exact original text, rather than the
                // parser's rendering.
                sb.append(json);
            }
            else {
                sb.append(Objects.toString(firstToken));
            }
        }
        // Append any other top-level values
        while (tokener.more()) {
            if (sb.length() > 0) {
                sb.append("\n"); //$NON-NLS-1$
            }
            Object value = tokener.nextValue();
            if (value instanceof JSONArray) {
                sb.append(((JSONArray) value).toString(indentFactor));
            } else if (value instanceof JSONObject) {
                sb.append( ((JSONObject) value).toString(indentFactor));
            } else {
                sb.append(Objects.toString(value));
            }
        }
        return sb.toString();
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
    
    protected String getPrettyMapResult(StreamResult result) {

        String resultAsString = getStringResult(result);
        // Breaks the line after each "}," so that each map entry starts a new line. For example,
        // "{a=1},{b=2}" becomes "{a=1},\n{b=2}".
        return resultAsString.replaceAll("},", "},\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    protected String getStringResult(StreamResult result) {
        
        // A result backed only by an output stream has no writer and yields empty text here.
        if (result.getWriter() == null) {
            return ""; //$NON-NLS-1$
        } else {
            return result.getWriter().toString();
        }
    }
}
