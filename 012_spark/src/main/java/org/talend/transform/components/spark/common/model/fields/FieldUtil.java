package org.talend.transform.components.spark.common.model.fields;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import org.talend.transform.components.spark.utils.RepresentationUtils;
import com.valtano.transform.rep.cobol.CobolHelper;
import com.valtano.transform.rep.cobol.CobolRepNode;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructRecordSizeCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.talend.transform.components.ConnectionType;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.signature.fields.OperationFields;

/**
 * Helpers that pick default representations, record delimiters and the fixed-position fields
 * offered for signature selection.
 */
public class FieldUtil {

	/**
	 * Used both as the default number of fields to offer and as the step by which getFixedFields
	 * widens its search.
	 */
	public static final int DEFAULT_SIGNATUREFIELDS_SIZE = 10;
	private static final String HL7V2_DEFAULT_SIG = "MSH|^~\\&";

	private static final List<Representation> VALID_INPUT_REP = Arrays.asList(Representation.COBOL, Representation.X12,
			Representation.EDIFACT, Representation.FLAT, Representation.SAP_IDOC, Representation.JSON,
			Representation.XML, Representation.HL7V2, Representation.AVRO, Representation.CSV);

	/**
	 * Same as the input list without COBOL; used only for map connections through
	 * isMapRepSupported.
	 */
	private static final List<Representation> VALID_MAP_OUTPUT_REP = Arrays.asList(Representation.X12,
			Representation.EDIFACT, Representation.FLAT, Representation.SAP_IDOC, Representation.JSON,
			Representation.XML, Representation.HL7V2, Representation.AVRO, Representation.CSV);

	private static final List<Representation> VALID_OUTPUT_REP = Arrays.asList(Representation.AVRO, Representation.JSON,
			Representation.XML, Representation.FLAT, Representation.CSV);

	/**
	 * Compute default input representation, restricted to the valid input
	 * representations.
	 *
	 * @param structNode
	 * @return default input representation
	 */
	public static Representation getDefaultInputRep(StructNode structNode) {
		return getDefaultRepresentation(structNode, VALID_INPUT_REP);
	}

	/**
	 * Compute default output representation, restricted to the valid output
	 * representations.
	 *
	 * @param structNode
	 * @return default output representation
	 */
	public static Representation getDefaultOutputRep(StructNode structNode) {
		return getDefaultRepresentation(structNode, VALID_OUTPUT_REP);
	}

	/**
	 * Order of preference: the structure's own default, if allowed; then the first allowed
	 * representation found under the header that is not the auxiliary XML type; otherwise XML.
	 */
	private static Representation getDefaultRepresentation(StructNode structNode,
			List<Representation> validRepresentations) {
		Representation defaultRepresentation = RepresentationUtils.getDefaultRepresentation(structNode);
		if (defaultRepresentation != null && validRepresentations.contains(defaultRepresentation)) {
			return defaultRepresentation;
		}

		// try to take a representation
		RepTypeNode xmlRepType = (RepTypeNode) structNode.getRuntime().getType(172);

		// Look through the representations for one that works
		BaseNode parentRep = structNode.getHeader(162);
		// Non-RepNode children are skipped here, unlike getInputReps(StructNode), which casts
		// every child.
		for (int i = 0; i < parentRep.getReadOnlyChildCount(); i++) {
			BaseNode node = parentRep.getChildAt(i);
			if (node instanceof RepNode) {
				RepNode repNode = (RepNode) node;
				Representation representation = RepresentationUtils.getRepresentation(repNode);
				if (!xmlRepType.equals(repNode.getRepRuntime().getRepType())
						&& validRepresentations.contains(representation)) {
					// Take the first one who is not the auxiliary XML
					return representation;
				}
			}
		}
		// no representation found => By default, take XML
		return Representation.XML;
	}

	/**
	 * Create signature fields from Fields.
	 *
	 * @param fields
	 * @return OperationFields
	 */
	public static OperationFields toSignatureFields(final Fields fields) {
		Fields2OperationFields f2s = new Fields2OperationFields(fields);
		return f2s.extractSignatureField();
	}

	/**
	 * Restore Fields from signature fields.
	 *
	 * @param rootRecord
	 * @param signature
	 * @param fieldsSize
	 * @return from signature Fields
	 */
	public static Fields fromSignatureFields(final ElemNode rootRecord, final String signature,
			final String fieldsSize) {
		OperationFields signatureFields = new OperationFields(signature);
		OperationFields2Fields s2f = new OperationFields2Fields(rootRecord, signatureFields);
		return s2f.extractFieldsWithSelected(fieldsSize);
	}

	public static Fields fromSignatureFields(final ElemNode rootRecord, final String signature) {
		OperationFields signatureFields = new OperationFields(signature);
		OperationFields2Fields s2f = new OperationFields2Fields(rootRecord, signatureFields);
		return s2f.extractFieldsWithSelected();
	}

	/**
	 * Names match case-insensitively, so "json" and "JSON" both find JSON; a null or blank name
	 * gives null.
	 */
	private static Representation getRepresentationFromList(List<Representation> representationList, String repName) {
		if (repName == null || repName.isBlank()) {
			return null;
		}
		return representationList.stream()
				.filter(representation -> representation.name().toLowerCase().equals(repName.toLowerCase()))
				.findFirst().orElse(null);
	}

	public static boolean isMapRepSupported(Representation representation, ConnectionType type) {
		if (representation == null) {
			return false;
		}
		// Any type other than IN, including null, is checked against the map output list.
		List<Representation> supportedRepresentations = ConnectionType.IN.equals(type) ? VALID_INPUT_REP
				: VALID_MAP_OUTPUT_REP;
		return supportedRepresentations.contains(representation);
	}

	private static Set<Representation> getAvailableRepresentations(List<Representation> validRepList) {
		// LinkedHashSet keeps discovery order and drops a representation reported by several rep
		// types.
		Set<Representation> result = new LinkedHashSet<>();
		BaseTypeNode repTypeHeader = EditorApi.getEditorApi().getRuntimeInternal()
				.getType(162);
		List<BaseTypeNode> repTypeNodes = repTypeHeader.getCreateSubordinateTypes();
		for (BaseTypeNode repType : repTypeNodes) {
			Representation[] representations = RepresentationUtils.getCorrespondingRepresentations(repType);
			if (null != representations) {
				Arrays.stream(representations).forEach(rep -> {
					if (validRepList.contains(rep)) {
						result.add(rep);
					}
				});
			}
		}
		return result;
	}

	/**
	 * Format can be X12, EDIFACT...
	 *
	 * @return available input formats
	 */
	public static Set<Representation> getInputReps() {
		return getAvailableRepresentations(VALID_INPUT_REP);
	}

	/**
	 * Retrieves the formats that can be applied to the input of a transformation
	 * (COBOL, X12, EDIFACT, FLAT, HL7V2...).
	 *
	 * @param structureNode
	 * @return Set of Representations
	 */
	public static Set<Representation> getInputReps(StructNode structureNode) {
		Set<Representation> result = new LinkedHashSet<>();
		// A structure without this header yields an empty set.
		BaseNode repHeader = structureNode.getHeader(162);
		if (repHeader != null) {
			final int len = repHeader.getChildCount();
			for (int i = 0; i < len; i++) {
				// Every child must be a RepNode; any other child throws ClassCastException.
				RepNode repNode = (RepNode) repHeader.getChildAt(i);
				Representation representation = RepresentationUtils.getRepresentation(repNode);
				if (VALID_INPUT_REP.contains(representation)) {
					result.add(representation);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Format can be AVRO, JSON, XML...
	 *
	 * @return available output formats
	 */
	public static Set<Representation> getOutputReps() {
		return getAvailableRepresentations(VALID_OUTPUT_REP);
	}

	/**
	 * Return true if the runtime repnode has positional attribute to true.
	 *
	 * @param node
	 * @return boolean
	 */
	public static boolean isPositional(StructNode node) {
		if (node != null) {
			DelimitedRepNode flatRepNode = (DelimitedRepNode) node.getRepByType(173);
			if (flatRepNode != null && flatRepNode.isPositional()) {
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	/**
	 * Return true if the runtime repnode has binary physical encoding attribute.
	 *
	 * @param node
	 * @return boolean
	 */
	public static boolean isBinaryPhysicalEncoding(StructNode node) {
		if (node != null) {
			DelimitedRepNode flatRepNode = (DelimitedRepNode) node.getRepByType(173);
			// Any other encoding value, or no flat representation, gives false.
			if (flatRepNode != null && flatRepNode.getPhysicalEncoding() == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	public static boolean isVariableBlockedFormat(StructNode node) {
		if (node == null) {
			return false;
		}
		CobolRepNode cobolRepNode = (CobolRepNode) node.getRepByType(180);
		if (cobolRepNode == null) {
			return false;
		}
		return cobolRepNode.getInputVariableBlockedFormat();
	}

	/**
	 * Return true if the record is fixed
	 *
	 * @param node
	 * @return
	 */
	public static boolean isFixedSize(StructNode node) {
		if (node != null) {
			// A record whose size the calculator rejects with IllegalArgumentException counts as
			// not fixed.
			try {
				StructRecordSizeCalculator calc = new StructRecordSizeCalculator(node);
				// Fixed only when minimum and maximum sizes are equal, for example both 80.
				if (calc.getMin() != calc.getMax()) {
					return false; // The record is variable sized.
				}
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}

		}
		return false;
	}

	/**
	 * Gets new line (flat representation) or by default "\n".
	 *
	 * @param sa
	 * @param inputRepresentation
	 * @return String
	 */
	public static String createDefaultSeparator(StructNode sa, Representation inputRepresentation) {
		if (sa != null && inputRepresentation != null) {
			if (Representation.FLAT.equals(inputRepresentation)) {
				DelimitedRepNode flatRepNode = (DelimitedRepNode) sa.getRepByType(173);
				if (flatRepNode != null) {
					String newLineSeparator = flatRepNode.getNewLine();
					if (newLineSeparator != null && (newLineSeparator.length() > 0)) {
						return newLineSeparator;
					}
				}
			}
		}
		// This is the two-character text backslash and n, not a newline character.
		return "\\n";
	}

	/**
	 * Create a simple default start with depending on the underlying representation
	 * type.
	 *
	 * @param structureNode
	 * @param inputRepresentation
	 * @param useRegEx
	 * @return
	 */
	public static StartWithString createDefaultStartWith(StructNode structureNode,
			Representation inputRepresentation, boolean useRegEx) {
		// Empty structures or roots give an empty, non-regex start.
		if (structureNode == null) {
			return new StartWithString("", false);
		}
		ElemNode rootElem = structureNode.getRootElem();
		if (rootElem == null) {
			return new StartWithString("", false);
		}
		String localName = rootElem.getLocalName();
		// inputRepresentation must not be null here; switching on null throws
		// NullPointerException.
		switch (inputRepresentation) {
		case XML: {// XML
			// For root "order" the regex is <order(\s|>), which rejects "<orderLine"; the plain
			// form is only the prefix "<order".
			String startWith = (useRegEx) ? String.format("<%s(\\s|>)", localName) : String.format("<%s", localName);
			return new StartWithString(startWith, useRegEx);
		}
		case JSON: {// JSON
			// use the name of the first child element of the root
			Object[] visibleChildren = rootElem.getChildren();
			// If the root has no ElemNode child, the root's own name is kept.
			for (Object child : visibleChildren) {
				if (child instanceof ElemNode) {
					localName = ((ElemNode) child).getLocalName();
					break;
				}
			}
			// For "item" the regex is \{\s*('item'|"item"), allowing spaces and either quote; the
			// plain form {"item" allows neither.
			String startWith = (useRegEx) ? String.format("\\{\\s*(\\'%s\\'|\\\"%s\\\")", localName, localName)
					: String.format("{\"%s\"", localName);
			return new StartWithString(startWith, useRegEx);
		}
		// From here on only fixed literals are returned, and useRegEx is ignored.
		case X12:
			return new StartWithString("ISA*00*", false);
		case EDIFACT:
			return new StartWithString("UNA^~.? *", false);
		case HL7V2:
			return new StartWithString(HL7V2_DEFAULT_SIG, false);
		case SAP_IDOC: {
			String startWith = "EDI_DC40  ";
			return new StartWithString(startWith, false);
		}
		default:
			return new StartWithString(localName, false);
		}
	}

	/**
	 * The return is the endWith expression, or the empty "".
	 *
	 * @param sa
	 * @param inputRepresentation
	 * @return endWith expression
	 */
	public static String createDefaultEndWith(StructNode sa, Representation inputRepresentation) {
		if (sa != null && inputRepresentation != null) {
			ElemNode rootElem = sa.getRootElem();
			// A structure without a root element has no end marker.
			if (rootElem == null) {
				return "";
			}
			String localName = rootElem.getLocalName();
			if (Representation.XML.equals(inputRepresentation)) {// XML
				// For root "order" this gives </order>; every other representation has no end
				// marker.
				return String.format("</%s>", localName);
			}
		}
		return "";
	}

	/**
	 * Retrieves the first maxFields ElemNodes.
	 *
	 * @param elemNode
	 * @param maxFields
	 * @return List of Field
	 * @see List
	 * @see Field
	 *
	 */
	public static List<Field> getFixedFields(final ElemNode elemNode, int maxFields) {
		return getFixedFields(elemNode, new ArrayList<Field>(), maxFields);
	}

	/**
	 * Retrieves the first selectedFields size Field from original list as
	 * constrained by the parameter maxFields.
	 *
	 * @param elemNode
	 * @param selectedFields
	 * @param maxFields
	 * @return List&lt; Field &gt;
	 * @see List, Field
	 */
	public static List<Field> getFixedFields(final ElemNode elemNode, final List<Field> selectedFields,
			int maxFields) {
		final List<Field> fields = new LinkedList<>();
		// Asks for at least as many fields as are selected, e.g. 3 selected with maxFields 10
		// starts at 10.
		int numFieldsToFind = (maxFields < selectedFields.size()) ? selectedFields.size() : maxFields;

		int selFieldsFound = 0;
		int prevFixedNodesSize = 0;
		int currFixedNodesSize = 0;

		final Comparator<Field> fieldComparator = getFieldComparator();
		Collections.sort(selectedFields, fieldComparator);
		// Each pass rebuilds the list from scratch with 10 more fields requested, e.g. 10, 20, 30.
		// It stops when every selected field is found or a pass finds no new fixed elements. With
		// no selected fields there is one pass only.
		do {
			fields.clear();
			selFieldsFound = 0;
			prevFixedNodesSize = currFixedNodesSize;

			List<CobolHelper.FixedElement> fixedNodes = CobolHelper.getFixedElements(elemNode, new HashSet<>(),
					numFieldsToFind);
			numFieldsToFind += DEFAULT_SIGNATUREFIELDS_SIZE;
			currFixedNodesSize = fixedNodes.size();

			for (CobolHelper.FixedElement fixedNode : fixedNodes) {
				ElemNode fixedElemNode = fixedNode.getElemNode();
				int length = fixedElemNode.getMaxSize();
				Field field = new Field(fixedElemNode, fixedElemNode.getIdentifyingPath(), fixedNode.getOffset(),
						length);
				fields.add(field);

				// Count the selected fields found in the list
				int found = Collections.binarySearch(selectedFields, field, fieldComparator);
				if (found >= 0) {
					selFieldsFound++;
				}
			}

		} while (selFieldsFound < selectedFields.size() && // If fixedNodes can't contain all selectedFields,
				(prevFixedNodesSize != currFixedNodesSize));// it can occurs that prev and currFixedNodesSize are
															// equal. Without this stop condition, it can generate
															// an infinite loop.

		return fields;
	}

	/**
	 * Retrieves a Field Comparator.
	 *
	 * @return Field Comparator
	 * @see Comparator
	 */
	private static Comparator<Field> getFieldComparator() {
		return new Comparator<Field>() {
			@Override
			public int compare(Field o1, Field o2) {
				return o1.getFieldName().compareTo(o2.getFieldName());
			}
		};
	}
}
