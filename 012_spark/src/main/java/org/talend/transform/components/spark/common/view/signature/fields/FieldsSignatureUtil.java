/*
 * Static helpers for the fields signature pages, working on an IConfiguration and its structure
 * node. They find the default input record path, turn the selected Fields into a signature string
 * and back, and look up the input encoding. They also count value frequencies in the sample data
 * and check a single field condition. When the structure node has no RepNode for the input
 * representation, a detached RepRuntime is built with the runtime engine from
 * Editor.getOrCreateEditor. Parsing and frequency failures are absorbed into a default or empty
 * result.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.editor.Editor;
import org.talend.transform.components.spark.utils.RepresentationUtils;
import com.valtano.transform.rep.cobol.CobolHelper;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.runtime.rep.RepRuntimeFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class FieldsSignatureUtil {

    /**
     * RANGE_PATTERN accepts two unsigned integers joined by two dots, e.g. "10..20" but not
     * "-5..3" or "10-20". DECIMAL_PATTERN allows an optional minus and an optional fraction, e.g.
     * "-12.5" or "7" but not "12." or ".5". INTEGER_PATTERN accepts "-7" but not "+7".
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("[0-9]+\\.\\.[0-9]+");
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
    private static final Pattern INTEGER_PATTERN = Pattern.compile("-?[0-9]+");

    public FieldsSignatureUtil() {
    }

    /**
     * Returns the full identifying path of the record element that the input representation
     * computes from the structure root. Returns an empty string when there is no input
     * representation or no record is found.
     */
    static String getDefaultInputRecordRoot(IConfiguration config) {
        StructNode structNode = config.getStructureNode();
        SchemaExternalConstants.Representation inputRep = config.getInputRepresentation();
        // No input representation yet
        if (inputRep == null) {
            return "";
        }

        // Could be null if something goes wrong (i.e. file descriptor)
        RepNode repNode = RepresentationUtils.getRepNode (structNode, inputRep);
        RuntimeElemNode recElem = null;
        if (repNode != null)
        {
            recElem = repNode.getRepRuntime().calcRecord(structNode.getRootElem());
        }
        else
        {
            // Need to create one to calc the record (with the engine
            // from the current editor) - this version is not attached to
            // a repnode
            Editor editor = Editor.getOrCreateEditor();
            RepRuntime repRuntime = RepRuntimeFactory.createRepRuntime(
                    RepresentationUtils.getRepRuntimeName(structNode, inputRep), editor.getRuntimeEngine());
            recElem = repRuntime.calcRecord(structNode.getRootElem());
        }
        if (recElem != null) {
            return recElem.getFullIdentifyingPath();
        }
        return "";
    }

    /**
     * With no fields, or none selected, returns an empty string and leaves the stored signature
     * unchanged. Otherwise it overwrites the configuration's signature and returns the new value.
     */
    static String constructSignatureFromFields(IConfiguration config) {
        Fields fields = config.getFields();
        if (fields == null || fields.getSelectedFields().isEmpty()) {
            return "";
        }
        OperationFields operationFields = FieldUtil.toSignatureFields(fields);
        config.setSignature(operationFields.toString());
        return config.getSignature();
    }

    static Fields buildFields(IConfiguration pConfig) {
        Fields lFields = null;
        Editor.getOrCreateEditor();
        StructNode structNode = pConfig.getStructureNode();
        // Resolved from the configured input record path; every Field built below is anchored on
        // this element.
        ElemNode recordRoot = structNode.findElem (pConfig.getInputRecord());

        String signature = pConfig.getSignature();
        boolean isFieldsConstructed = false;
        // Parsing is tried only when a signature is stored. A null result or any exception falls
        // back to an empty Fields model with the input encoding, and the stored signature is left
        // as it was.
        if (signature != null && signature.length() > 0) {
            try {
                lFields = FieldUtil.fromSignatureFields(recordRoot, signature, pConfig.getSignatureFieldSize());
                isFieldsConstructed = lFields != null;
               
            } catch (Exception e) {
                isFieldsConstructed = false;
            }
        }
        if (!isFieldsConstructed) {
            String encoding = getEncodingOrDefault(pConfig);
            lFields = new Fields(recordRoot, encoding);
        }
        return lFields;
    }
    
    /**
     * Returns null when no RepRuntime can be obtained. Unlike getDefaultInputRecordRoot, this
     * looks up the RepNode on the structure node by the representation's runtime name.
     */
    public static String getEncodingOrDefault(IConfiguration pConfig)
    {
        Editor editor = Editor.getOrCreateEditor();
        StructNode structNode = pConfig.getStructureNode();
        String encoding = null;
        String repRuntimeName = RepresentationUtils.getRepRuntimeName (structNode, pConfig.getInputRepresentation());
        RepNode repNode = structNode.getRepByName(repRuntimeName);
        RepRuntime repRuntime = null;
        if (repNode != null)
        {
            repRuntime = repNode.getRepRuntime();
        }
        else
        {
            repRuntime = RepRuntimeFactory.createRepRuntime(repRuntimeName, editor.getRuntimeEngine());
        }
        if (repRuntime != null)
        {
            encoding = repRuntime.getEncodingOrDefault();
        }
        return encoding;
    }

    /**
     * Maps each field's ElemNode to counts of its values in the sample data. Any exception,
     * including a null field list, yields an empty map, so callers cannot tell a failure from no
     * data.
     */
    static Map<ElemNode, Map<String, Integer>> getFrequencies(IConfiguration config) {
        try {
            StructNode inputStructNode = config.getStructureNode();
            // Try the sample input stream first, then fall back to the sample file.
            Map<ElemNode,Map<String,Integer>> frequencies = CobolHelper.calcFrequencies(inputStructNode, SignatureUtil.getSampleFileInputStream(config),
                    config.getFields().extractElemNodes(),
                    Editor.getOrCreateEditor().getRuntimeEngine());
            if (frequencies == null) {
                frequencies = CobolHelper.calcFrequencies(inputStructNode, SignatureUtil.getSampleFile(config),
                        config.getFields().extractElemNodes(),
                        Editor.getOrCreateEditor().getRuntimeEngine());
            }
            return frequencies;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Counts only the fields from startIndex inclusive to endIndex exclusive, e.g. 0 and 5 cover
     * the first five, and reads only the sample file. Indices outside the list throw, and the
     * catch turns that into an empty map.
     */
    static Map<ElemNode, Map<String, Integer>> getFrequencies(IConfiguration config, int startIndex, int endIndex) {
        try {
            StructNode inputStructNode = config.getStructureNode();
            File file = SignatureUtil.getSampleFile(config);
            List<ElemNode> elemNodes = config.getFields().extractElemNodes();
            return CobolHelper.calcFrequencies(inputStructNode, file, elemNodes.subList(startIndex, endIndex),
                    Editor.getOrCreateEditor().getRuntimeEngine());
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Returns the first error message found. If the operation-specific checks pass, it returns the
     * result of field.validate with the given encoding.
     */
    static String validateField(Field field, String encoding) {
        Operation fieldOperation = field.getOperation();
        String fieldName = field.getFieldName();
        String fieldValue = field.getValue();
        String fieldType = field.getType();

        boolean isEmptyField = fieldValue == null || fieldValue.length() == 0;

        switch (fieldOperation) {
        case EQUALS:
        case NOTEQUALS:
            if (isEmptyField) {
                return NLS.bind(Messages.FieldsSignatureUtil_emptyErr, fieldName);
            }
            // Number formats are checked only for DECIMAL and INTEGER types, matched by enum name;
            // any other type accepts any non-empty value here.
            if (OperationField.Type.DECIMAL.name().equals(fieldType)) {
                if (!DECIMAL_PATTERN.matcher(fieldValue).matches()) {
                    return NLS.bind(Messages.FieldsSignatureUtil_decErr, fieldName);
                }
            } else if (OperationField.Type.INTEGER.name().equals(fieldType)) {
                if (!INTEGER_PATTERN.matcher(fieldValue).matches()) {
                    return NLS.bind(Messages.FieldsSignatureUtil_intErr, fieldName);
                }
            }
            break;
        case INRANGE:
        case OUTRANGE:
            // The two bounds are not compared here, so "20..10" passes this check.
            if (isEmptyField || !RANGE_PATTERN.matcher(fieldValue).matches()) {
                return NLS.bind(Messages.FieldsSignatureUtil_rangeErr, fieldName);
            }
            break;
        case ISVALID:
        case ISALLDIGITS:
        case ISALLNONDIGITS:
            // don't need value, so reset it
            field.setValue("");
            break;
        case MATCHES:
            if (isEmptyField) {
                return NLS.bind(Messages.FieldsSignatureUtil_expErr, fieldName);
            }
            break;
        // Other operations go straight to field.validate with no extra check.
        default:
        }
        return field.validate(encoding);
    }

}
