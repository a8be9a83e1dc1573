package org.talend.transform.components.spark.common.model;

import org.talend.transform.components.spark.utils.RepresentationUtils;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructRecordSizeCalculator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

/**
 * 
 * Provide various API around signature trait.
 * 
 */
public class SignatureUtil {

    /**
     * Default value for "maximum size" components parameters (2^22).
     */
    public static final long DEFAULT_MAX_SIZE = 1 << 22;

    /**
     * Default value for "minimum size" components parameters.
     */
    private static final String DEFAULT_MINSIZE = "0";

    /**
     * Signature should not manipulate nor create too big File Limit for opening is 10MB.
     */
    private static final long FILE_LIMIT = 10 * 1024 * 1024;

    /**
     * Only "positional representations" like Cobol and positional Flat are returned.
     * 
     * @return list of positional representation nodes
     */
    public static RepNode[] getPositionalTypeReps(StructNode rootStruct) {

        // Order matters: Cobol is added before Flat, and getPositionalRep takes element 0, so
        // Cobol wins when both representations exist.
        List<RepNode> result = new ArrayList<RepNode>();

        // is cobol
        RepNode cobol = rootStruct.getRepByName("Cobol");
        if (cobol != null) {
            result.add(cobol);
        }

        // is positional flat
        RepNode flat = rootStruct.getRepByName("Flat");
        if (flat != null) {
            // A Flat representation counts only when the structure itself is positional; a
            // delimited Flat is left out.
            if (FieldUtil.isPositional(rootStruct)) {
                result.add(flat);
            }
        }
        // Never returns null; with no positional representation the array is empty.
        return result.toArray(new RepNode[result.size()]);
    }

    /**
     * True when the structure has a Cobol representation or a positional Flat one.
     */
    public static boolean hasPositionalTypeRep(StructNode rootStruct) {
        RepNode[] reps = getPositionalTypeReps(rootStruct);
        if (reps.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Cobol is always positional and Flat only when the structure is; any other representation,
     * including null, gives false.
     */
    public static boolean isPositional(Representation rep, StructNode rootStruct) {
        if (Representation.COBOL.equals(rep)) {
            return true;
        }
        if (Representation.FLAT.equals(rep)) {
            if (FieldUtil.isPositional(rootStruct)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default representation is preferred when it is positional, else the first positional one
     * (Cobol before Flat); null when there is none.
     */
    public static Representation getPositionalRep(IConfiguration configuration) {
        StructNode rootStruct = configuration.getStructureNode();
        Representation defaultRep = RepresentationUtils.getDefaultRepresentation(rootStruct);
        if (isPositional(defaultRep, rootStruct)) {
            return defaultRep;
        } else {
            RepNode[] repNodes = getPositionalTypeReps(rootStruct);
            if (repNodes != null && repNodes.length > 0) {
                return RepresentationUtils.getRepresentation(repNodes[0]);
            }
        }
        return null;
    }

    /**
     * An absolute path is returned only if it exists and is a regular file, else null. A relative
     * path is tried in the current project first, then in the workspace.
     */
    public static File getSampleFile(IConfiguration configuration) {
        String path = configuration.getTestSignatureFilePath();
        File signatureSampleFile = new File(path);

        if (signatureSampleFile.isAbsolute()) {
            return signatureSampleFile.exists() && signatureSampleFile.isFile() ? signatureSampleFile : null;
        }

        // a relative path may point to current project, or to the workspace

        IFile serviceStudioProjectFile = findCurrentProjectFile(path);
        if (serviceStudioProjectFile != null) {
            return new File(serviceStudioProjectFile.getLocation().toOSString());
        }
        return StudioUtils.getWorkspaceFile(path);
    }

    private static IFile findCurrentProjectFile(String filePath) {
        IPath path = new Path(filePath);

        // Null when the member is missing or is not a file, such as a folder.
        IResource projectResource = StudioUtils.getCurrentProject().findMember(path);
        if (projectResource instanceof IFile) {
            return (IFile) projectResource;
        }
        return null;
    }

    public static InputStream getSampleFileInputStream(IConfiguration configuration) throws CoreException,
            FileNotFoundException {

        // A bundle file takes precedence over the sample path, and calculateSampleFileLength uses
        // the same order so the length matches this stream.
        IFile bundleFile = StudioUtils.getBundleFile(configuration.getTestSignatureFilePath());
        if (bundleFile != null) {
            return bundleFile.getContents();
        }

        File sampleFile = getSampleFile(configuration);
        if (sampleFile == null) {
            throw new FileNotFoundException(configuration.getTestSignatureFilePath());
        }
        return new FileInputStream(sampleFile);
    }

    public static long calculateSampleFileLength(IConfiguration configuration) {

        // Same lookup order as getSampleFileInputStream, so the reported length belongs to the
        // file that would be read.
        IFile bundleFile = StudioUtils.getBundleFile(configuration.getTestSignatureFilePath());
        if (bundleFile != null) {
            return StudioUtils.calculateBundleFileLength(bundleFile);
        }

        File sampleFile = getSampleFile(configuration);
        // A missing file has length 0, as File.length reports for a file that does not exist.
        return sampleFile == null ? 0L : sampleFile.length();
    }

    public static boolean fileExceedsAcceptableLimit(File file) {
        // No file counts as within the limit.
        if (file == null) {
            return false;
        }
        long length = file.length();
        // Exactly 10 MB (10,485,760 bytes) is accepted; one more byte exceeds it.
        if (length > FILE_LIMIT) {
            return true;
        }
        return false;
    }

    public static boolean fileExceedsAcceptableLimit(IConfiguration configuration) {
        return fileExceedsAcceptableLimit(getSampleFile(configuration));
    }

    /**
     * @return creates a RecordIterator instance according to signature parameters
     */
    public static IRecordIterator getRecordIterator(IConfiguration configuration) {
        switch (configuration.getSignatureType()) {
        case FIXED_LENGTH:
            return RecordIteratorFactory.createFixedRecordIterator(configuration.getMaxSizeAsInt(),
                    configuration.getFooterSizeAsInt());
        case FIELDS:
            return RecordIteratorFactory.createFieldsSignatureRecordIterator(configuration.getSignature(),
                    configuration.getMinSizeAsInt(), configuration.getMaxSizeAsInt(), configuration.getFooterSizeAsInt());
        case VARIABLE_BLOCKED:
            return RecordIteratorFactory.createVariableBlockedSignatureRecordIterator(configuration.getMaxBlkSizeAsInt(),
                    configuration.getMinSizeAsInt(), configuration.getMaxSizeAsInt());
        // Callers get null for any signature type not listed here.
        default:
            return null;
        }
    }

    /**
     * @return true if can be parsed as integer value superior or equal to 0 (empty value is not allowed). False
     * otherwise. This could be used as default validation for all int values.
     */
    public static boolean isValidSize(String valueToBeValid) {

        try {
            // Integer.parseInt rejects null, empty, blank and out-of-int-range text, so all of
            // these return false; "+5" is accepted.
            int value = Integer.parseInt(valueToBeValid);
            if (value >= 0) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Create a set of default values for "maximum size" and "minimum size" components parameters.
     * 
     * @return default values for "minimum size" and "maximum size" components parameters.
     */
    public static String[] createDefaultMinMaxSize(StructNode structureRoot) {
        // A null structure, or an IllegalArgumentException from the calculator, yields the
        // defaults {"0", "4194304"}.
        try {
            if (structureRoot != null) {

                StructRecordSizeCalculator calculator = new StructRecordSizeCalculator(structureRoot);

                // A maximum of -1 means the record size has no upper bound, so 2^22 = 4,194,304 is
                // used instead.
                long maxSize = calculator.getMax() == -1 ? DEFAULT_MAX_SIZE : calculator.getMax();
                return new String[] { calculator.getMin() + "", maxSize + "" };
            }

        } catch (IllegalArgumentException e) {
            // fall back to default values
        }

        return new String[] { DEFAULT_MINSIZE, Long.toString(DEFAULT_MAX_SIZE) };
    }
}
