/*
 * Static helpers for the convert-file component. They choose input and output representation names
 * from two fixed lists, matching names case-insensitively. They collect candidate signature field
 * paths, up to a preference-driven limit, from non-repeating elements, and convert between Fields
 * and signature strings. They also derive defaults from the structure and its representations: a
 * record separator, a start marker and a min/max record size.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructRecordSizeCalculator;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.transform.signature.fields.OperationFields;

public class FieldUtil {

	/**
	 * Tries the structure's default representation first. It then takes the first representation
	 * under the header whose type differs from type 172 and whose name is in the input list. If
	 * none qualifies, it returns the name of type 172 itself.
	 */
	public static String getDefaultInputRep(StructNode structNode) {

		RepNode defaultRep = structNode.getDefaultRep();
		if (defaultRep != null) {
			if (VALID_INPUT_REP.contains(defaultRep.getName().toLowerCase())) {
				return defaultRep.getName();
			}
		}

		RepTypeNode xmlRepType = (RepTypeNode) structNode.getRuntime().getType(172);

		BaseNode parentRep = structNode.getHeader(162);
		for (int i = 0; i < parentRep.getReadOnlyChildCount(); i++) {
			BaseNode node = parentRep.getChildAt(i);
			if (node instanceof RepNode) {
				RepNode rep = ((RepNode) node);
				if (!xmlRepType.equals(rep.getRepRuntime().getRepType())) {
					if (VALID_INPUT_REP.contains(rep.getName().toLowerCase())) {
						return rep.getName();
					}
				}
			}
		}

		return xmlRepType.getName();
	}

	/**
	 * Same search order as getDefaultInputRep, but checked against the output list.
	 */
	public static String getDefaultOutputRep(StructNode structNode) {

		RepNode defaultRep = structNode.getDefaultRep();
		if (defaultRep != null) {
			if (VALID_OUTPUT_REP.contains(defaultRep.getName().toLowerCase())) {
				return defaultRep.getName();
			}
		}

		RepTypeNode xmlRepType = (RepTypeNode) structNode.getRuntime().getType(172);

		BaseNode parentRep = structNode.getHeader(162);
		for (int i = 0; i < parentRep.getReadOnlyChildCount(); i++) {
			BaseNode node = parentRep.getChildAt(i);
			if (node instanceof RepNode) {
				RepNode rep = ((RepNode) node);
				if (!xmlRepType.equals(rep.getRepRuntime().getRepType())) {
					if (VALID_OUTPUT_REP.contains(rep.getName().toLowerCase())) {
						return rep.getName();
					}
				}
			}
		}

		return xmlRepType.getName();
	}

	/**
	 * The exploration runs between the paired start and end calls on ElemNode. The finally block
	 * makes sure the end call happens even when the preference lookup or the walk throws.
	 */
	public static LinkedHashSet<String> getFields(StructNode node) {
		try {

			ElemNode.startCondValidateAllow();

			int max = getMaxNumberOfFieldsInSignature();

			return exploreAndGetValidFields(node, max);

		} finally {
			ElemNode.endCondValidateAllow();
		}
	}

	/**
	 * The first element child is walked without the single-occurrence check, and its stop signal
	 * is ignored. After it, the first repeating child or a reached limit ends the whole scan,
	 * keeping paths in document order.
	 */
	private static LinkedHashSet<String> exploreAndGetValidFields(StructNode node, int max) {
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		ElemNode rootElem = node.getRootElem();

		boolean isFirst = true;
		for (Object child : rootElem.getChildren()) {
			if (child instanceof ElemNode) {
				if (isFirst) {
					exploreAndGetValidFieldsRec(max, result, (ElemNode) child);
					isFirst = false;
				} else {
					if (!isOk((ElemNode) child)) {
						return result;
					}
					boolean isStopper = exploreAndGetValidFieldsRec(max, result, (ElemNode) child);
					if (isStopper) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true to tell callers to stop. With max 2, two leaves are added, and the next call
	 * sees size 2 and stops, so the result never exceeds max. Descent stops at the first child
	 * that can occur more than once.
	 */
	private static boolean exploreAndGetValidFieldsRec(int max, LinkedHashSet<String> result, ElemNode node) {
		if (result.size() >= max) {
			return true;
		}

		if (node.isGroupContainer()) {

			for (Object child : node.getChildren()) {
				if (child instanceof ElemNode) {

					if (!isOk((ElemNode) child)) {
						return true;
					}

					boolean isStopper = exploreAndGetValidFieldsRec(max, result, (ElemNode) child);
					if (isStopper) {
						return true;
					}
				}
			}
			return false;
		} else {

			String pathToRoot = node.getPathToRoot();
			result.add(pathToRoot);
			return false;
		}
	}

	/**
	 * A stored value of 0, which is also what the store returns for an unset key, means the
	 * default of 10. A negative value is returned as is and makes the field walk stop before
	 * adding anything.
	 */
	private static int getMaxNumberOfFieldsInSignature() {
		IPreferenceStore prefStore = ((GuiAppEditor) AppEditorHelper.getEditor()).getPreferenceStore();
		int maxNumberOfFields = prefStore.getInt("max_signature_fields_number");
		if (maxNumberOfFields != 0) {
			return maxNumberOfFields;
		}

		return 10;
	}

	private static boolean isOk(ElemNode elem) {
		if (elem.getOccurMaxTimes() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves the path from the main root, and the Field constructor then gives it its type-based
	 * default operation and an empty value.
	 */
	public static Field createDefaultField(StructNode node, String fieldName) {
		ElemNode elemNode = (ElemNode) node.getMainNodeRoot().findChildByPath(fieldName);
		return new Field(elemNode, fieldName);
	}

	public static OperationFields toSignatureFields(Fields fields) {
		Fields2OperationFields f2s = new Fields2OperationFields(fields);
		return f2s.extractSignatureField();
	}

	/**
	 * Parses the signature string into OperationFields, then maps them back onto elements of
	 * structNode.
	 */
	public static Fields fromSignatureFields(StructNode structNode, String signature) {
		OperationFields signatureFields = new OperationFields(signature);
		OperationFields2Fields s2f = new OperationFields2Fields(structNode, signatureFields);
		return s2f.extractFields();
	}

	private static final List<String> VALID_INPUT_REP = Arrays.asList("cobol", "edi", "flat", "idocs", "json",
			"xml");
	private static final List<String> VALID_OUTPUT_REP = Arrays.asList("avro", "json", "xml", "flat");

	/**
	 * Keeps the engine's spelling and order of names, filtered by the input list.
	 */
	public static Set<String> getInputReps() {
		Set<String> result = new LinkedHashSet<String>();

		Editor editor = Editor.getOrCreateEditor();

		Set<String> allReps = editor.getRuntimeEngine().getAvailableRepNames();
		for (String rep : allReps) {
			if (VALID_INPUT_REP.contains(rep.toLowerCase())) {
				result.add(rep);
			}
		}
		return result;
	}

	/**
	 * Every child of the representation header is cast to RepNode. The set drops duplicate names
	 * before the list filter runs, and a missing header gives an empty result.
	 */
	public static Set<String> getInputReps(StructNode structureNode) {
		Set<String> result = new LinkedHashSet<String>();

		Set<String> allReps = new LinkedHashSet<String>();
		BaseNode repHeader = structureNode.getHeader(162);
		if (repHeader != null) {
			int len = repHeader.getChildCount();
			for (int i = 0; i < len; i++) {
				RepNode repNode = (RepNode) repHeader.getChildAt(i);
				allReps.add(repNode.getName());
			}
		}

		for (String rep : allReps) {
			if (VALID_INPUT_REP.contains(rep.toLowerCase())) {
				result.add(rep);
			}
		}
		return result;
	}

	/**
	 * The input representation is excluded case-insensitively, so input "XML" gives the other
	 * listed output names that the engine has, such as avro, json and flat.
	 */
	public static Set<String> getOutputReps(String inputRep) {
		if (inputRep == null) {
			throw new IllegalArgumentException(inputRep);
		}

		Set<String> result = new LinkedHashSet<String>();

		Editor editor = Editor.getOrCreateEditor();

		Set<String> allReps = editor.getRuntimeEngine().getAvailableRepNames();
		for (String rep : allReps) {
			if (VALID_OUTPUT_REP.contains(rep.toLowerCase())) {
				if (!rep.toLowerCase().equals(inputRep.toLowerCase())) {
					result.add(rep);
				}
			}
		}
		return result;
	}

	/**
	 * Returns true only when the structure has a representation of type 173 that reports
	 * positional layout; a null structure gives false.
	 */
	public static boolean isPositional(StructNode node) {
		if (node != null) {
			DelimitedRepNode flatRepNode = (DelimitedRepNode) node.getRepByType(173);
			if (flatRepNode != null) {
				boolean isPositional = flatRepNode.isPositional();
				if (isPositional) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean isBinaryPhysicalEncoding(StructNode node) {
		if (node != null) {
			DelimitedRepNode flatRepNode = (DelimitedRepNode) node.getRepByType(173);
			if (flatRepNode != null) {
				int isPhysicalEncoding = flatRepNode.getPhysicalEncoding();
				if (isPhysicalEncoding == 1) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * A record is fixed-size when the calculator's minimum equals its maximum. If the calculator
	 * rejects the structure with IllegalArgumentException, the answer is false.
	 */
	public static boolean isFixedSize(StructNode node) {
		if (node != null) {
			try {
				StructRecordSizeCalculator calc = new StructRecordSizeCalculator(node);
				if (calc.getMin() != calc.getMax()) {
					return false;
				}
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * "\\n" is the two-character text backslash-n, not a newline character. Only a flat input
	 * whose representation defines a non-empty new-line string overrides it.
	 */
	public static String createDefaultSeparator(StructNode sa, String inputRep) {
		if (sa == null || inputRep == null) {
			return "\\n";
		}

		if (!"flat".equals(inputRep.toLowerCase())) {
			return "\\n";
		}

		DelimitedRepNode flatRepNode = (DelimitedRepNode) sa.getRepByType(173);
		if (flatRepNode != null) {
			String newLineSeparator = flatRepNode.getNewLine();
			if (newLineSeparator != null && newLineSeparator.length() > 0) {
				return newLineSeparator;
			}
		}

		return "\\n";
	}

	/**
	 * An EDI type other than 1 or 2 falls through to the checks below and ends with the bare root
	 * name. For a root named "order", json gives "\"order\"" and xml gives "<order".
	 */
	public static String createDefaultStartsWith(StructNode sa, String inputRep) {
		if (sa == null || inputRep == null || inputRep.length() <= 0) {
			return "";
		}

		if ("idocs".equals(inputRep.toLowerCase())) {
			return "EDI_DC40" + "  ";
		}
		if ("edi".equals(inputRep.toLowerCase())) {
			EdiRepNode ediRepNode = (EdiRepNode) sa.getRepByType(171);
			if (ediRepNode != null) {
				switch (ediRepNode.getEdiType()) {
				case 1:
					return "UNA^~.? *";
				case 2:
					return "ISA*00" + "*";
				}
			}

		}
		if ("json".equals(inputRep.toLowerCase())) {
			return "\"" + sa.getRootElem().getLocalName() + "\"";
		}
		if ("xml".equals(inputRep.toLowerCase())) {
			return "<" + sa.getRootElem().getLocalName();
		}

		return sa.getRootElem().getLocalName();
	}

	/**
	 * If the structure is null or its size cannot be computed, the range falls back to "0" through
	 * "4194304", which is 4 MiB.
	 */
	public static String[] createDefaultMinMaxSize(StructNode sa, String inputRep) {
		try {
			if (sa != null) {
				StructRecordSizeCalculator calc = new StructRecordSizeCalculator(sa);
				return new String[] { "" + calc.getMin(), "" + calc.getMax() };
			}
		} catch (IllegalArgumentException e) {
			// size cannot be computed, fall back to the default range
		}
		return new String[] { "" + 0, Integer.toString(4 * 1024 * 1024) };
	}

	/**
	 * The map's effective input representation wins. If it has none, the default input
	 * representation of its input structure is used, and if neither exists the result is null.
	 */
	public static String getInputRep(MapNode mapNode) {
		RepNode inputRep = mapNode.getEffectiveInputRep();
		if (inputRep != null) {
			return inputRep.getName();
		}
		StructNode inputStruct = mapNode.getInputStruct();
		if (inputStruct != null) {
			return FieldUtil.getDefaultInputRep(inputStruct);
		}

		return null;
	}

	public static String checkOutput(MapNode mapNode) {
		return null;
	}

	public static String checkOutputAvro(MapNode mapNode) {
		return null;
	}

	public static String checkInput(MapNode mapNode) {
		return null;
	}
}
