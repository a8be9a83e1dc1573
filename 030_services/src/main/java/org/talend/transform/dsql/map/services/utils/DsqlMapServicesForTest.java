package org.talend.transform.dsql.map.services.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServices;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParamExprServicesImpl;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

/**
 * A test utility class to test the Services.
 * <p>
 * Typical usage (parameterized):
 * 
 * <pre>
 * {
 * 	&#64;code
 * 
 * 	public class DsqlMapServicesTest {
 * 
 * 		//@Rule
 * 		//public TestName testName = new TestName();
 * 
 * 		private String name;
 * 
 * 		private DsqlMapServicesForTest utils = new DsqlMapServicesForTest();
 * 
 * 		public DsqlMapServicesTest(String name) {
 * 			this.name = name;
 * 		}
 * 
 * 		&#64;Parameters(name = "{0}")
 * 		public static Iterable&lt;String[]&gt; data() {
 * 			return Arrays.asList(new String[][] { { "OE", "oe" }, { "NE", "ne" }, { "EE", "ee" }, { "EF", "ef" }, });
 * 		}
 * 
 * 		&#64;Test
 * 		public void setup() throws Exception {
 * 			utils.loadMapAndSetup(name + "-init.map.json");
 * 		}
 * 
 * 		&#64;Test
 * 		public void test() throws Exception {
 *                     utils.loadMapAndSetup(name + "-init.map.json");
 * 
 * 			... play with the map ...
 * 
 * 			String actualValue = utils.loadAndWriteToString(name + "-post.map.json");
 * 			String expectedValue = utils.fileToString(utils.getSourceFile(name + "-post.map.json"));
 * 			assertMapsEqual(expectedValue, actualValue);
 *        }
 * 
 * 	}
 * }
 * </pre>
 * 
 * Typcal usage (manual):
 * 
 * <pre>
 * {
 * 	&#64;code
 * 	private DsqlMapServicesForTest utils = new DsqlMapServicesForTest();
 * 
 * 	&#64;Rule
 * 	public TestName testName = new TestName();
 * 
 * 	&#64;Test
 * 	public void test() throws Exception {
 * 		utils.loadMapAndSetup("my-testname-init.map.json");
 * 		... play with the map ...
 * 		String actualValue = utils.loadAndWriteToString(testName.getMethodName() + "-post.map.json");
 * 		String expectedValue = utils.fileToString(utils.getSourceFile(testName.getMethodName() + "-post.map.json"));
 * 		assertMapsEqual(expectedValue, actualValue);
 * 	}
 * }
 * </pre>
 *
 */
public class DsqlMapServicesForTest {

    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String DEFAULT_SRC_TEST_DATA_PATH = "src/test/data/";
    public static final String DEFAULT_SRC_TEST_REFS_PATH = "src/test/refs";

    public String encoding;
    public String srcTestDataPath;
    public String srcTestRefsPath;

    private DsqlMapServices dsqlMapServices;
    private DsqlParamExprServices paramExprServices;

    /**
     * Default constructor
     */
    public DsqlMapServicesForTest() {
        // The data path ends with '/' because getSourceFile appends file names to it directly.
        this(DEFAULT_ENCODING, DEFAULT_SRC_TEST_DATA_PATH, DEFAULT_SRC_TEST_REFS_PATH);
    }

    /**
     * Full constructor.
     * <p>
     * Always use the slash (/) to separate the paths and sub-folders as you will run against all major platforms
     * (Windows, Unix)
     * 
     * @param encoding
     *            the encoding
     * @param srcTestDataPath
     *            the path to the folder containing the source data
     * @param srcTestRefsPath
     *            the path to the folder containing the resulting data
     */
    public DsqlMapServicesForTest(String encoding, String srcTestDataPath, String srcTestRefsPath) {
        this.encoding = encoding;

        this.srcTestDataPath = srcTestDataPath;
        this.srcTestRefsPath = srcTestRefsPath;
    }

    // ///////////////////////////////////////////////////////////////

    public String getEncoding() {
        return encoding;
    }

    public String getSrcTestDataPath() {
        return srcTestDataPath;
    }

    public String getSrcTestRefsPath() {
        return srcTestRefsPath;
    }

    // ///////////////////////////////////////////////////////////////

    /**
     * Start the {@link DsqlMapServices}
     * 
     * @param dsqlMap
     *            the {@link DSQLMap} to use for this test
     */
    public void setupMap(DSQLMap dsqlMap) {
        dsqlMapServices = new DsqlMapServicesImpl();
        // Each call builds a new services instance and drops the old one. A param-expr service set
        // up earlier stays wired to the previous instance until setupParamExpr is called again.
        dsqlMapServices.setup(null, dsqlMap, null);
    }

    public DsqlMapServices getDsqlMapServices() {
        return dsqlMapServices;
    }

    /**
     * Pass the instance from getDsqlMapServices after setupMap, so both services work on the same
     * map.
     */
    public void setupParamExpr(DsqlMapServices dsqlMapServices) {
        paramExprServices = new DsqlParamExprServicesImpl();
        paramExprServices.init();
        paramExprServices.setDsqlMapServices(dsqlMapServices);
    }

    public DsqlParamExprServices getDsqlParamExprServices() {
        return paramExprServices;
    }

    // ///////////////////////////////////////////////////////////////

    /**
     * Helper to find the {@link DSQLMapElem} input mapElem matching the given next path.
     * <p>
     * Look for the matching output mapElem using {@link #getOutputMapElem(String)}
     * <p>
     * In order to work, the {@link #setupMap(DSQLMap)} method must have been called prior to calling this method
     * 
     * @param path
     *            the <i>next</i> path toward the input mapElem
     * @return the matching mapElem, or <code>null</code> if none found
     * 
     * @see DsqlMapElemPaths
     */
    public DSQLMapElem getInputMapElem(String path) {
        // dsqlMapServices is null until setupMap or loadMapAndSetup has run, so calling this
        // before either throws NullPointerException.
        return dsqlMapServices.getDsqlMapElemPaths().getInputMapElem(path);
    }

    /**
     * Helper to find the {@link DSQLMapElem} output mapElem matching the given next path.
     * <p>
     * Look for the matching input mapElem using {@link #getInputMapElem(String)}
     * <p>
     * In order to work, the {@link #setupMap(DSQLMap)} method must have been called prior to calling this method
     * 
     * @param path
     *            the <i>next</i> path toward the output mapElem
     * @return the matching mapElem, or <code>null</code> if none found
     * 
     * @see DsqlMapElemPaths
     */
    public DSQLMapElem getOutputMapElem(String path) {
        return dsqlMapServices.getDsqlMapElemPaths().getOutputMapElem(path);
    }

    public DSQLMapEnum getInputMapEnum(String path) {
        // Throws ClassCastException if the path resolves to an element that is not an enum.
        return (DSQLMapEnum) getInputMapElem(path);
    }

    public DSQLMapEnum getOutputMapEnum(String path) {
        // Throws ClassCastException if the path resolves to an element that is not an enum.
        return (DSQLMapEnum) getOutputMapElem(path);
    }

    /**
     * Return the split element matching the given output path ending with a '[]'
     */
    public DSQLMapElem getOutputSplitElem(String path) {

        // The path must resolve to an array; otherwise the cast throws ClassCastException, and a
        // missing path throws NullPointerException.
        DSQLMapArray mapArr = (DSQLMapArray) dsqlMapServices.getDsqlMapElemPaths().getOutputMapElem(path);
        List<DSQLMapElem> usSplits = mapArr.getUnrolledOrSplits();
        for (DSQLMapElem usElem : usSplits) {
            // The unrolled-or-splits list can contain the array itself, so it is skipped by
            // identity. The first other split element wins.
            if (usElem != mapArr && usElem.isSplit()) {
                return usElem;
            }
        }
        return null;
    }

    /**
     * Return the unrolled element matching the given output path ending with a '<>'
     */
    public DSQLMapElem getOutputUnrolledElem(String path) {

        DSQLMapArray mapArr = (DSQLMapArray) dsqlMapServices.getDsqlMapElemPaths().getOutputMapElem(path);
        List<DSQLMapElem> usSplits = mapArr.getUnrolledOrSplits();
        for (DSQLMapElem usElem : usSplits) {
            // Same identity skip as in getOutputSplitElem; the first other unrolled element is
            // returned.
            if (usElem != mapArr && usElem.isUnrolled()) {
                return usElem;
            }
        }
        return null;
    }

    // ///////////////////////////////////////////////////////////////

    public void setDsqlFragment(String outputElemPath, String fragment) {
        DSQLMapElem outputMapElem = getOutputMapElem(outputElemPath);
        setDsqlFragment(outputMapElem, fragment);
    }

    public void setDsqlFragment(DSQLMapElem outputMapElem, String fragment) {
        String oldFragment = outputMapElem.getDsqlFragment();
        // A null fragment counts as empty, so the whole old text, from offset 0 to its end, is
        // replaced by the new one.
        int replaceLength = oldFragment != null ? oldFragment.length() : 0;
        dsqlMapServices.getDsqlMapOperations()
                .modifyFragment(outputMapElem, 0, replaceLength, fragment);
        // The script is rebuilt only after the fragment has changed, so it reflects the new text.
        dsqlMapServices.updateDsqlScript(outputMapElem);
    }

    public void deleteDsqlFragment(String outputElemPath) {
        DSQLMapElem outputMapElem = getOutputMapElem(outputElemPath);
        deleteDsqlFragment(outputMapElem);
    }

    public void deleteDsqlFragment(DSQLMapElem outputMapElem) {
        dsqlMapServices.getDsqlMapOperations()
                .removeFragment(outputMapElem);
        dsqlMapServices.updateDsqlScript(outputMapElem);
    }

    // ///////////////////////////////////////////////////////////////

    public String loadAndWriteToString(String sourceFile) {

        try {
            DSQLMap map = loadMap(sourceFile);
            // Reads the file fresh and round-trips it through DSQLMap. The string is in the
            // model's own JSON form and does not touch the loaded services.
            return map.toJson().toString();
        } catch (Exception ex) {
            // Checked exceptions are wrapped so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Load a {@link DSQLMap} from a JSON formatted file.
     */
    private DSQLMap loadMap(String sourceFile) {

        try {
            File source = getSourceFile(sourceFile);
            JSONTokener tokener = new JSONTokener(fileToString(source));
            JSONObject json = new JSONObject(tokener);
            return new DSQLMap(json);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Load the given file and setup the {@link DsqlMapServices}.
     * 
     * @return the map from file
     * @param sourceFile
     *            the files name that will be loaded relative to {@link #getSrcTestDataPath()}
     * 
     * @see #setupMap(DSQLMap)
     */
    public DSQLMap loadMapAndSetup(String sourceFile) {
        DSQLMap map = loadMap(sourceFile);
        setupMap(map);
        // initContent must follow setupMap, because it runs on the instance setupMap has just
        // created.
        dsqlMapServices.initContent();

        return map;
    }

    public DSQLMap loadMapAndSetupAll(String sourceFile) {
        DSQLMap map = loadMapAndSetup(sourceFile);
        // Wires the param-expr services to the instance built by loadMapAndSetup, so it must come
        // after that call.
        setupParamExpr(getDsqlMapServices());

        return map;
    }

    // ///////////////////////////////////////////////////////////////

    public File getSourceFile(String fileName) throws IOException {
        // Plain concatenation with no separator added, so srcTestDataPath must end with '/'. With
        // the defaults, "oe-init.map.json" becomes "src/test/data/oe-init.map.json".
        return new File(srcTestDataPath + fileName);
    }

    public String fileToString(File file) throws IOException {
        // Decodes with the configured encoding. An unknown charset name raises
        // UnsupportedEncodingException, which is an IOException.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), encoding);
    }

    public void stringToFile(File file, String content) throws IOException {
        java.nio.file.Files.write(file.toPath(), content.getBytes(encoding));
    }

    public String normalize(String text) {

        // Masks the values of id, refId and expandedFromId, and drops spaces after the colon. For
        // example, "id": "a1" becomes "id":"***". The non-greedy match stops at the first closing
        // quote.
        return text.replaceAll("\"id\":( *)\"(.*?)\"", "\"id\":\"***\"").replaceAll("\"refId\":( *)\"(.*?)\"",
                "\"refId\":\"***\"")
                .replaceAll("\"expandedFromId\":( *)\"(.*?)\"", "\"expandedFromId\":\"***\"");
    }

    // ///////////////////////////////////////////////////////////////

    public void modifyFragment(DSQLMapElem mapElem, int start, int replaceLength, String newText) throws Exception {
        dsqlMapServices.getDsqlMapOperations()
                .modifyFragment(mapElem, start, replaceLength, newText);
        dsqlMapServices.updateDsqlScript(mapElem);
    }

    public void clearFragment(String elemPath) throws Exception {
        clearFragment(getOutputMapElem(elemPath));
    }

    public void clearFragment(DSQLMapElem mapElem) throws Exception {
        // Unlike deleteDsqlFragment, this leaves the script as it is; select the element
        // afterwards to rebuild it.
        dsqlMapServices.getDsqlMapOperations()
                .removeFragment(mapElem);
    }

    // ///////////////////////////////////////////////////////////////

    public boolean areMapped(String inputElemPath, String outputElemPath) {
        DSQLMapElem inputMapElem = getInputMapElem(inputElemPath);
        DSQLMapElem outputMapElem = getOutputMapElem(outputElemPath);
        return getDsqlMapServices().getDsqlMapping().areMapped(inputMapElem, outputMapElem);
    }

    public void drop(String sourceElemPath, String targetElemPath) {
        DSQLMapElem sourceMapElem = getInputMapElem(sourceElemPath);
        DSQLMapElem targetMapElem = getOutputMapElem(targetElemPath);

        drop(sourceMapElem, targetMapElem);
    }

    public void drop(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        dsqlMapServices.getDsqlMapOperations()
                .performDropOnMapElem(sourceMapElem, targetMapElem);
        dsqlMapServices.updateDsqlScript(targetMapElem);
    }

    public void dropOnFragment(String sourceElemPath, String targetElemPath) {
        // Offset 0 drops at the start of the target's fragment.
        dropOnFragment(sourceElemPath, targetElemPath, 0);
    }

    public void dropOnFragment(String sourceElemPath, String targetElemPath, int targetOffset) {
        DSQLMapElem sourceMapElem = getInputMapElem(sourceElemPath);
        DSQLMapElem targetMapElem = getOutputMapElem(targetElemPath);

        dsqlMapServices.getDsqlMapOperations()
                .performDropOnFragment(sourceMapElem, targetMapElem, targetOffset);
        dsqlMapServices.updateDsqlScript(targetMapElem);
    }

    public void expand(DSQLMapElem mapElem, DSQLMap.Side side) {
        dsqlMapServices.expand(mapElem, side);
    }

    // ///////////////////////////////////////////////////////////////

    public void undo() {
        dsqlMapServices.getDsqlMapOperations().undo();
    }

    public void undo(int count) {
        // A count of zero or less performs no undo.
        for (int i = 0; i < count; i++) {
            undo();
        }
    }

    public void redo() {
        dsqlMapServices.getDsqlMapOperations().redo();
    }

    public void redo(int count) {
        // A count of zero or less performs no redo.
        for (int i = 0; i < count; i++) {
            redo();
        }
    }

    // ///////////////////////////////////////////////////////////////

    /**
     * Selects the given mapElem, and returns it.
     */
    public DSQLMapElem selectOutputMapElem(String path) {
        DSQLMapElem outputMapElem = getOutputMapElem(path);
        select(outputMapElem);
        return outputMapElem;
    }

    public void select(DSQLMapElem mapElem) {
        // Selecting here only rebuilds the script for the element.
        getDsqlMapServices().updateDsqlScript(mapElem);
    }

    public DSQLSymbolElem getInputSymbolElem(String enumPath, String symbol) {
        DSQLMapElem inputMapElem = getInputMapElem(enumPath);
        return getSymbolElem(inputMapElem, symbol);
    }

    public DSQLSymbolElem getOutputSymbolElem(String enumPath, String symbol) {
        DSQLMapElem outputMapElem = getOutputMapElem(enumPath);
        return getSymbolElem(outputMapElem, symbol);
    }

    public DSQLSymbolElem getSymbolElem(DSQLMapElem mapElem, String symbol) {
        DSQLMapEnum enumElem = null;
        if (DSQLMapModelUtils.isEnum(mapElem)) {
            enumElem = (DSQLMapEnum) mapElem;
        } else if (DSQLMapModelUtils.isArrayOfEnum(mapElem)) {
            // For an array of enums, the symbols are looked up on the array's item.
            enumElem = (DSQLMapEnum) ((DSQLMapArray) mapElem).getItem();
        }

        if (enumElem != null) {
            return getSymbol(enumElem, symbol);
        }
        // Thrown for any element that is neither an enum nor an array of enums.
        throw new IllegalArgumentException();
    }

    public DSQLSymbolElem getSymbol(DSQLMapEnum mapEnum, String symbol) {
        return getDsqlMapServices().getDsqlEnumSymbols()
                .getSymbol(getDsqlMapServices().getDsqlMapIdResolver(), mapEnum, symbol);
    }

    public void dropSymbolOntoSymbol(String sourceElemPath, String sourceSymbol, String targetElemPath, String targetSymbol)
            throws Exception {
        DSQLMapElem elem_in = getInputMapElem(sourceElemPath);
        DSQLMapElem elem_out = getOutputMapElem(targetElemPath);
        dropSymbolOntoSymbol(elem_in, sourceSymbol, elem_out, targetSymbol);
    }

    public void dropSymbolOntoSymbol(DSQLMapElem sourceMapElem, String sourceSymbol, DSQLMapElem targetMapElem, String targetSymbol)
            throws Exception {
        DSQLSymbolElem symbol_in = getSymbolElem(sourceMapElem, sourceSymbol);
        DSQLSymbolElem symbol_out = getSymbolElem(targetMapElem, targetSymbol);
        // Symbols are dropped through the same path as map elements, so the script is refreshed
        // for the target symbol.
        drop(symbol_in, symbol_out);
    }

    public void removeEnumSymbolMapping(DSQLSymbolElem symbolElem) throws Exception {
        List<DSQLMapElem> elements = new ArrayList<>();
        elements.add(symbolElem);
        getDsqlMapServices().getDsqlMapOperations().removeEnumSymbolMapping(elements);
    }

    public void removeEnumMapping(DSQLMapElem mapElem) throws Exception {
        List<DSQLMapElem> elements = new ArrayList<>();
        elements.add(mapElem);
        // Uses the same operation as removeEnumSymbolMapping, but with the enum element instead of
        // one symbol.
        getDsqlMapServices().getDsqlMapOperations().removeEnumSymbolMapping(elements);
    }

    // ///////////////////////////////////////////////////////////////

    public void createParamExpr(String name) throws Exception {
        // paramExprServices is null until setupParamExpr or loadMapAndSetupAll has run.
        paramExprServices.getDsqlParamExprOperations()
                .createParameterizedExpression(name);
    }

    public void changeParamExprName(String oldName, String newName) throws Exception {
        paramExprServices.getDsqlParamExprOperations()
                .changeParameterizedExprName(oldName, newName);
    }

    public void setParamExprDescription(String name, String description) throws Exception {
        paramExprServices.getDsqlParamExprOperations()
                .setParameterizedExprDescription(name, description);
    }

    public void setParamExprParameters(String name, String... parameters) throws Exception {
        paramExprServices.getDsqlParamExprOperations()
                .setParameterizedExprParams(name, parameters);
    }

    public void setParamExprContent(String name, String content) throws Exception {
        // Inserts at offset 0 and replaces nothing, so any existing content stays after the new
        // text. Use clearParamExprContent first to replace it completely.
        modifyParamExprContent(name, 0, 0, content);
    }

    public void modifyParamExprContent(String name, int start, int replaceLength, String newText) throws Exception {
        paramExprServices.getDsqlParamExprOperations()
                .modifyParameterizedExprContent(name, start, replaceLength, newText);
        // The script is rebuilt after every content change, keyed by name.
        updateParamExprScript(name);
    }

    public void updateParamExprScript(String name) {
        // The definition is looked up in the map held by the current DsqlMapServices, not the one
        // given to the param-expr services.
        paramExprServices.updateParamExprScript(getParamExprDef(name));
    }

    public DSQLParamExprDefinition getParamExprDef(String name) {
        return getDsqlMapServices().getDsqlMap()
                .getParameterizedExprDefinition(name);
    }

    public void clearParamExprContent(String name) {
        // A missing definition or null content throws NullPointerException here.
        String content = getParamExprDef(name).getContent();
        paramExprServices.getDsqlParamExprOperations()
                .modifyParameterizedExprContent(name, 0, content.length(), "");
        updateParamExprScript(name);
    }
}
