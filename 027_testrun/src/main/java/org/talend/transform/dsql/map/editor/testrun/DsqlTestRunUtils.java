/*
 * Helpers that prepare and inspect sample data for DSQL map test runs. getInputSampleFileList
 * turns a map of element paths to workspace files into InputSampleFile entries. For each entry it
 * resolves the representation, defaulting to XML, plus the encoding and binary flag from the JSON
 * rep config, and it rejects files that cannot be located or exceed the preferred size.
 * updateInputSampleFile uses the same builder to refresh one entry in place. Other methods read
 * flags from a map side's root representation, guess a representation from a file extension, and
 * add or strip the side prefixes on element paths.
 */
package org.talend.transform.dsql.map.editor.testrun;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.dsql.DSQLMapModelStructElemFinder;
import com.valtano.transform.struct.dsql.DSQLMapModelStructureUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.testrun.preferences.DsqlTestRunPreferences;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.io.config.IOConfigSerDe;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.testrun.TestRunUtils;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleDataException;

/**
 * Utility methods related to the DSQL Test Run Feature
 */
public class DsqlTestRunUtils extends TestRunUtils {

    public static final String DSQL_MAP_FILE_EXTENSION = ".dsqlmap";

    /**
     * Keys read from the representation config JSON; an absent key reads as false for the two
     * boolean flags.
     */
    private static final String PRETTY_PRINT = "writerPrettyPrint";
    private static final String ENCODING = "encoding";
    private static final String BINARY_ENCODING = "binaryPhysicalEncoding";

    /**
     * Prefixes that mark an element path as input-side or output-side, as in in$/a/b.
     */
    private static final String INPUT_PATH_PREFIX = "in$";
    private static final String OUTPUT_PATH_PREFIX = "out$";

    /**
     * Builds the sample list in one of three ways. With no representation on the input root, each
     * key is treated as an element path and kept only if it resolves to a map element whose
     * structure path equals the key. With a root representation and no samples, a single empty
     * entry for the root is returned. Otherwise only the file stored under the root's structure
     * path is used, and every other key is ignored.
     */
    public static List<InputSampleFile> getInputSampleFileList(
        Map<String, IFile> inputSampleFiles, DsqlMapServices dsqlMapServices) {

        //Null entries for element paths whose associated file does not exist
        final Map<String,IFile> sampleFiles = inputSampleFiles.entrySet()
            .stream()
            .collect(HashMap::new,
                (m, v) -> m.put(v.getKey(), (v.getValue() != null && !v.getValue().exists()) ? null : v.getValue()),
                HashMap::putAll);

        final DSQLMap dsqlMap = dsqlMapServices.getDsqlMap();
        final DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
        final DSQLMapElemRepresentation rootElemRep = inputMapElem.getRepresentation();

        final List<InputSampleFile> inputSampleFileList = new ArrayList<>();

        // Both root paths are computed up front because the empty-sample and fallback branches
        // build placeholder entries from them.
        final String mapElemPath = dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(inputMapElem);
        final String structElempath = DsqlMapEditorUtils.getStructElemPath(dsqlMap, inputMapElem, Side.INPUT);

        if (rootElemRep == null) {
            final Set<Entry<String,IFile>> entrySet = sampleFiles.entrySet();
            for (final Iterator<Entry<String, IFile>> iterator = entrySet.iterator();
                iterator.hasNext();) {
                final Entry<String, IFile> entry = iterator.next();

                final String elemPath = entry.getKey();
                final DSQLMapElem mapElem = getDSQLMapElem(elemPath, dsqlMapServices, Side.INPUT);

                // Keys that no longer match any input element are dropped.
                if (mapElem == null) {
                    iterator.remove();
                    continue;
                }

                // Null when the sample was deleted; getInputSampleFile then yields an entry with
                // no file.
                final IFile file = entry.getValue();

                // The key must equal the identifying path of the element's own structure node;
                // otherwise the entry is skipped.
                if (checkStructElemPath(dsqlMap, mapElem, elemPath)) {
                    final DSQLMapElemRepresentation mapElemRep = getEffectiveRep(mapElem);

                    if (mapElemRep != null) {
                        final InputSampleFile inputSampleFile = getInputSampleFile(
                            dsqlMapServices, mapElem, mapElemRep, elemPath, file);
                        inputSampleFileList.add(inputSampleFile);
                    }
                } else {
                    iterator.remove();
                    continue;
                }
            }
        } else if (sampleFiles.size() == 0){
            final InputSampleFile inputSampleFile = new InputSampleFile(
                structElempath, mapElemPath);
            inputSampleFileList.add(inputSampleFile);
        } else {
            final IFile file = sampleFiles.get(structElempath);

            // A missing or deleted root sample produces no entry here, so the returned list is
            // empty.
            if (file != null) {
                final InputSampleFile inputSampleFile = getInputSampleFile(
                    dsqlMapServices, inputMapElem, rootElemRep, structElempath, file);
                inputSampleFileList.add(inputSampleFile);
            }
        }

        // In the representation-less case, guarantees at least one entry by adding a placeholder
        // for the input root when nothing else qualified.
        if (rootElemRep == null && inputSampleFileList.isEmpty()) {
            final InputSampleFile inputSampleFile = new InputSampleFile(
                structElempath, mapElemPath);
            inputSampleFileList.add(inputSampleFile);
        }

        return inputSampleFileList;
    }

    /**
     * Reloads one entry for a new file. File-level errors are returned rather than thrown: if the
     * rebuilt entry carries a file exception, it is returned and the original entry is left
     * untouched. On success, the entry's file, java file, representation, encoding and binary flag
     * are copied over, its old exception is cleared, and null is returned.
     */
    public static SampleDataException updateInputSampleFile(
        InputSampleFile inputSampleFile, IFile file,
        DsqlMapServices dsqlMapServices) {

        final String dsqlMapElemPath = inputSampleFile.getName();
        final DSQLMapElem mapElem = dsqlMapServices.getDsqlMapElemPaths().getInputMapElem(dsqlMapElemPath);
        final DSQLMapElemRepresentation representation = getEffectiveRep(mapElem);

        if (representation != null) {
            final InputSampleFile newInputSampleFile =
                getInputSampleFile(dsqlMapServices, mapElem, representation, inputSampleFile.getInputElemPath(), file);

            if (newInputSampleFile.hasFileException()) {
                return newInputSampleFile.getFileException();
            }

            inputSampleFile.setFile(file);
            inputSampleFile.setJavaFile(newInputSampleFile.getJavaFile());
            inputSampleFile.setFileException(null);
            inputSampleFile.setRepresentation(newInputSampleFile.getRepresentation());
            inputSampleFile.setEncoding(newInputSampleFile.getEncoding());
            inputSampleFile.setBinary(newInputSampleFile.isBinary());
        }

        return null;
    }

    /**
     * Falls back to a new default XML representation when the element is null or has no
     * representation, so the result is never null.
     */
    private static DSQLMapElemRepresentation getEffectiveRep(DSQLMapElem mapElem) {
        return Optional.ofNullable(mapElem)
            .map(DSQLMapElem::getRepresentation)
            .orElse(createDefaultXmlRepresentation());
    }

    private static DSQLMapElemRepresentation createDefaultXmlRepresentation() {
        return new DSQLMapElemRepresentation(Representation.XML,
            new XmlRepConfig().getJSONObject().toString());
    }

    /**
     * Builds the entry for one sample. A null or missing file yields an entry holding only the two
     * paths. An unlocatable or oversized file yields an entry holding a SampleDataException.
     * Otherwise the entry gets the resolved java file, representation, encoding and binary flag.
     */
    private static InputSampleFile getInputSampleFile(
        DsqlMapServices dsqlMapServices, DSQLMapElem mapElem,
        DSQLMapElemRepresentation mapElemRep, String path, IFile file) {

        final String mapElemPath = dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(mapElem);

        if (file != null && file.exists()) {
            File javaFile = toJavaFile(file);
            if (javaFile == null) {
                final SampleDataException fileException = new SampleDataException(file,
                    Messages.getMessage("DsqlTestRunUtils.notLocatableSampleFile", file.getName()));
                return new InputSampleFile(path, mapElemPath, file, fileException);
            }

            SampleDataException fileException = checkSampleFileSize(file, javaFile);
            if (fileException != null) {
                return new InputSampleFile(path, mapElemPath, file, fileException);
            }

            Representation representation = mapElemRep.getRep();
            JSONObject repConfigJsonObj = getRepConfigJsonObject(mapElemRep);
            String encoding = getEncoding(repConfigJsonObj);
            boolean binary = isBinary(repConfigJsonObj);

            // A representation without a type falls back to a guess from the file extension.
            if (representation == null) {
                representation = getSampleFileRepresentation(file);
            }

            // A blank or absent encoding in the config falls back to the file's workspace charset;
            // failure to read that charset is thrown, not returned.
            if (encoding == null || encoding.trim().isEmpty()) {
                try {
                    encoding = file.getCharset();
                } catch (final CoreException e) {
                    throw new DsqlMapEditorException(
                        Messages.getMessage("DsqlTestRunUtils.loadFileError", file.getName()), e);
                }
            }

            return new InputSampleFile(path, mapElemPath, file, javaFile,
                representation, encoding, binary);
        }

        return new InputSampleFile(path, mapElemPath);
    }

    /**
     * A limit of -1 or below disables the check. With a limit of 1000 bytes, a 1500-byte file is
     * rejected and a 1000-byte file passes.
     */
    private static SampleDataException checkSampleFileSize(IFile sampleFile, File file) {
        final long fileSize = file.length();
        final long maxSize = DsqlTestRunPreferences.maxInputSampleSize();
        if (maxSize > -1 && fileSize > maxSize) {
            return new SampleDataException(sampleFile,
                Messages.getMessage("DsqlTestRunUtils.sampleFileTooBig",
                    file.getAbsolutePath(), maxSize));
        }

        return null;
    }

    /**
     * Locates the element's structure node with the finder and accepts the path only if it exactly
     * matches that node's identifying path; no node means no match.
     */
    private static boolean checkStructElemPath(DSQLMap dsqlMap,
        DSQLMapElem mapElem, String path) {

        final DSQLMapModelStructElemFinder finder = new DSQLMapModelStructElemFinder(dsqlMap);
        final ElemNode elemNode = finder.find(mapElem, true);
        if (elemNode != null) {
            return elemNode.getIdentifyingPath().equals(path);
        }

        return false;
    }

    /**
     * Parses the stored config string, encoded as UTF-8, into JSON; an I/O failure while parsing
     * is rethrown as DsqlTestRunException.
     */
    private static JSONObject getRepConfigJsonObject(DSQLMapElemRepresentation dsqlMapElemRep) {
        String repConfig = dsqlMapElemRep.getRepConfig();
        InputStream stream = new ByteArrayInputStream(repConfig.getBytes(
            StandardCharsets.UTF_8));
        try {
            return IOConfigSerDe.deserialize(stream);
        } catch (IOException e) {
            throw new DsqlTestRunException(
                Messages.getMessage("DsqlTestRunUtils.repConfigError"), e);
        }
    }

    /**
     * Returns null when the side has no root element; the isBinary and isPrettyPrint overloads
     * treat that as false.
     */
    public static DSQLMapElemRepresentation getDsqlMapElemRepresentation(
        DSQLMap dsqlMap, Side side) {

        final DSQLMapElem dsqlMapElemRoot = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, side);
        return dsqlMapElemRoot != null ? dsqlMapElemRoot.getRepresentation() : null;
    }

    private static String getEncoding(JSONObject repConfigJsonObj) {
        return repConfigJsonObj.optString(ENCODING);
    }

    public static boolean isBinary(DSQLMap dsqlMap, Side side) {
        DSQLMapElemRepresentation dsqlMapElemRep = DsqlTestRunUtils.getDsqlMapElemRepresentation(
            dsqlMap, side);
        if (dsqlMapElemRep != null) {
            return isBinary(dsqlMapElemRep);
        }
        return false;
    }

    public static boolean isBinary(DSQLMapElemRepresentation dsqlMapElemRep) {
        JSONObject repConfigJsonObj = getRepConfigJsonObject(dsqlMapElemRep);
        return isBinary(repConfigJsonObj);
    }

    public static boolean isBinary(JSONObject repConfigJsonObj) {
        return repConfigJsonObj.optBoolean(BINARY_ENCODING);
    }

    public static boolean isPrettyPrint(DSQLMap dsqlMap, Side side) {
        DSQLMapElemRepresentation dsqlMapElemRep = DsqlTestRunUtils.getDsqlMapElemRepresentation(
            dsqlMap, side);
        if (dsqlMapElemRep != null) {
            return isPrettyPrint(dsqlMapElemRep);
        }
        return false;
    }

    public static boolean isPrettyPrint(DSQLMapElemRepresentation dsqlMapElemRep) {
        JSONObject repConfigJsonObj = getRepConfigJsonObject(dsqlMapElemRep);
        return isPrettyPrint(repConfigJsonObj);
    }

    public static boolean isPrettyPrint(JSONObject repConfigJsonObj) {
        return repConfigJsonObj.optBoolean(PRETTY_PRINT);
    }

    /**
     * The extension check ignores case, so data.JSON maps to JSON. Files with no extension or an
     * unknown one, such as data.txt, default to XML.
     */
    public static Representation getSampleFileRepresentation(IFile file) {
        String fileExtension = file.getFileExtension();
        if (fileExtension != null) {
            switch (fileExtension.toLowerCase()) {
                case "xml":
                    return Representation.XML;
                case "json":
                    return Representation.JSON;
                case "csv":
                    return Representation.CSV;
                case "avro":
                    return Representation.AVRO;
                default:
                    break;
            }
        }

        return Representation.XML;
    }

    /**
     * Strips only a trailing .dsqlmap: orders.dsqlmap becomes orders, while orders.dsqlmap.bak is
     * returned unchanged.
     */
    public static String removeDsqlMapFileExtension(String filename) {
        if (filename.endsWith(DSQL_MAP_FILE_EXTENSION)) {
            final int index = filename.lastIndexOf(DSQL_MAP_FILE_EXTENSION);
            return filename.substring(0, index);
        }

        return filename;
    }

    /**
     * Removes only the given side's prefix. With INPUT, in$/a/b gives /a/b, but out$/a/b is
     * returned as is.
     */
    public static String cleanPath(String path,
        DSQLMap.Side side) {
        switch (side) {
            case INPUT:
                if (path.startsWith(INPUT_PATH_PREFIX)) {
                    return path.substring(INPUT_PATH_PREFIX.length());
                }
                break;
            case OUTPUT:
                if (path.startsWith(OUTPUT_PATH_PREFIX)) {
                    return path.substring(OUTPUT_PATH_PREFIX.length());
                }

                break;
            default:
                break;
        }

        return path;
    }

    /**
     * Adds a leading slash if needed, then the side prefix. For INPUT, both a/b and /a/b become
     * in$/a/b, and an already prefixed path is unchanged. cleanPath of the result therefore gives
     * /a/b, not the original a/b.
     */
    public static String prefixPath(String path,
        DSQLMap.Side side) {
        String updatedPath = path;

        switch (side) {
            case INPUT:
                if (!path.startsWith(INPUT_PATH_PREFIX)) {
                    if (!path.startsWith("/")) {
                        updatedPath = "/" + updatedPath;
                    }
                    updatedPath = INPUT_PATH_PREFIX + updatedPath;
                }
                break;
            case OUTPUT:
                if (!path.startsWith(OUTPUT_PATH_PREFIX)) {
                    if (!path.startsWith("/")) {
                        updatedPath = "/" + updatedPath;
                    }
                    updatedPath = OUTPUT_PATH_PREFIX + updatedPath;
                }
                break;
            default:
                break;
        }

        return updatedPath;
    }

    /**
     * First checks the side's structure for the path with its prefix stripped, then looks up the
     * map element using the path as given. Returns null when the side has no structure or no node
     * matches the path.
     */
    public static DSQLMapElem getDSQLMapElem(String path,
        DsqlMapServices dsqlMapServices, DSQLMap.Side side) {
        DSQLMapElem mapElem = null;
        final DSQLMap dsqlMap = dsqlMapServices.getDsqlMap();
        final StructNode structure = DSQLMapModelStructureUtils.getStructure(dsqlMap, side.isInput());
        if (structure != null) {
            final ElemNode elemNode = structure.findElem(DsqlTestRunUtils.cleanPath(path, side));
            if (elemNode != null) {
                mapElem = DSQLMapModelUtils.getMapElemWithTdmPath(dsqlMap, side, path);
            }
        }

        return mapElem;
    }

    /**
     * Compares the paths after stripping the side prefix, so for INPUT in$/a and /a match.
     */
    public static boolean pathMatch(String path1, String path2,
        DSQLMap.Side side) {
        return cleanPath(path1, side).equals(cleanPath(path2, side));
    }

}
