/*
 * Walks an output schema tree and a virtual schema tree side by side, pairing elements by kind, by
 * field name and by choice-alternative compatibility. For each pair it prints a nested virtual
 * fragment from the model object stored under the virtual element's id. It then tokenizes and
 * parses that text, registers its variable references, and registers the fragment with its parsed
 * model and printed ranges against the output element in the services' fragment registry. Where no
 * pairing, model or parsable text exists, an empty placeholder fragment is registered instead.
 * Output references are expanded during the walk, and a stack of ref ids in progress stops
 * recursion through self-referencing types.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodePrinter;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemCompatibility;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariableUtils;

public class NestedVirtualFragmentGenerator {

	private DsqlMapServices dsqlMapServices;
	/**
	 * Model objects keyed by virtual element id; only virtual elements with an entry here can
	 * yield real fragment text, the others lead to placeholders.
	 */
	private Map<String, DsqlModelObject> uid2model;
	/**
	 * Printer and listener are built together in initPrinter and reused for every fragment; the
	 * listener is attached to the printer's EL node printer so append offsets reach the current
	 * ranges object.
	 */
	private ExtendedFragmentPrinter fragmentPrinter;
	private ExtendedELNodePrinterListener printerListener;
	private DsqlFragmentParser fragmentParser;
	private DsqlMapElemCompatibility compatibility;
	/**
	 * Reused script that holds the most recently parsed fragment text, so ranges are finalized
	 * against exactly that text.
	 */
	private DsqlScript script;
	/**
	 * Ref ids being expanded on the current recursion path; each is pushed before descending and
	 * popped in a finally block, so the stack stays balanced when a visit throws.
	 */
	private Stack<String> expandedRefIds = new Stack<String>();

	public NestedVirtualFragmentGenerator(
		DsqlMapServices dsqlMapServices,
		DsqlFragmentParser fragmentParser,
		Map<String, DsqlModelObject> uid2model
	) {
		this.dsqlMapServices = dsqlMapServices;
		this.fragmentParser = fragmentParser;
		this.uid2model = uid2model;
		// The compatibility checker is created once and shared; getCompatibleAlternative changes
		// its primitive mode before each search.
		this.compatibility = new DsqlMapElemCompatibility(dsqlMapServices.getDsqlMap().getFactory());
		this.script = new DsqlScript();
		this.script.setLexer(new FragmentLexerImpl(dsqlMapServices));
	}

	/**
	 * With root set to true, the top record, array or map gets no fragment of its own, only its
	 * descendants do; top-level choices, map entries, primitives and unknown refs are still
	 * registered.
	 */
	public void generate(DSQLMapElem outputMapElem, DSQLMapElem virtualMapElem) {
		visitMapElems(outputMapElem, virtualMapElem, true);
	}

	/**
	 * True when the virtual element cannot stand in for the given type: it is not of that type, it
	 * is not a choice that could contain one, and it is not an unknown ref. For example, a choice
	 * of two primitives checked against RECORD gives true, and the visitor then returns without
	 * registering anything.
	 */
	protected boolean notOfType(DSQLMapElem mapElem, DSQLMapElemType type) {
		if (
			mapElem.getElemType() != type
			&& (
				(mapElem.getElemType() != DSQLMapElemType.CHOICE)
				||
				(noAlternativeOfType((DSQLMapChoice)mapElem, type))
			) && !isUnknownRef(mapElem)
		) {
			return true;
		}
		return false;
	}

	/**
	 * @param choice
	 * @param type
	 * @return true if none of the alternatives is of the type passed in arguments
	 */
	protected boolean noAlternativeOfType(DSQLMapChoice choice, DSQLMapElemType type) {
		// An unknown-ref alternative counts as a possible match, so a choice with no alternative
		// of the type but one unknown ref still yields false.
		if (!DSQLMapModelUtils.hasAlternativeOfType(choice, type)) {
			for (DSQLMapElem alt : choice.getAlternatives()) {
				if (isUnknownRef(alt)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same test as notOfType, but for primitives, resolved through the services' id resolver.
	 */
	protected boolean notPrimitive(DSQLMapElem mapElem) {
		if (
			!DSQLMapModelUtils.isPrimitive(mapElem, dsqlMapServices.getDsqlMapIdResolver())
			&& (
				(mapElem.getElemType() != DSQLMapElemType.CHOICE)
				||
				(noPrimitiveAlternative((DSQLMapChoice)mapElem))
			) && !isUnknownRef(mapElem)
		) {
			return true;
		}
		return false;
	}

	/**
	 * @param choice
	 * @return true if none of the alternatives is a primitive
	 */
	protected boolean noPrimitiveAlternative(DSQLMapChoice choice) {
		if (!DSQLMapModelUtils.hasPrimitiveAlternative(choice, dsqlMapServices.getDsqlMapIdResolver())) {
			/*
			 * if the choice has no primitive but has an unknown ref, return false
			 * so the choice is still considered primitive
			 * This is similar to a choice having a single unknown ref alternative
			 */
			for (DSQLMapElem alt : choice.getAlternatives()) {
				if (isUnknownRef(alt)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected boolean isUnknownRef(DSQLMapElem mapElem) {
		return DsqlMapElemUtils.isUnknownRef(mapElem);
	}

	/**
	 * Dispatches on the output element's kind. For record, array, map and primitive outputs, an
	 * incompatible virtual element ends the branch silently, leaving no fragment or placeholder.
	 * Choice outputs skip that test, and a map entry paired with a non-entry does nothing.
	 */
	protected void visitMapElems(DSQLMapElem outputMapElem, DSQLMapElem virtualMapElem, boolean root) {
		switch (outputMapElem.getElemType()) {
		case RECORD: {
			DSQLMapRecord outputRecord = (DSQLMapRecord)outputMapElem;
			if (notOfType(virtualMapElem, DSQLMapElemType.RECORD)) {
				return;
			}
			if (virtualMapElem.getElemType() == DSQLMapElemType.RECORD) {
				DSQLMapRecord virtualRecord = (DSQLMapRecord)virtualMapElem;
				visitRecords(outputRecord, virtualRecord, root);
			} else if (isUnknownRef(virtualMapElem)) {
				generateAndRegisterIfNeeded(outputRecord, virtualMapElem);
			} else { // choice
				DSQLMapChoice virtualChoice = (DSQLMapChoice)virtualMapElem;
				visitRecordVersusChoice(outputRecord, virtualChoice, root);
			}
			break;
		}
		case ARRAY: {
			DSQLMapArray outputArray = (DSQLMapArray)outputMapElem;
			if (notOfType(virtualMapElem, DSQLMapElemType.ARRAY)) {
				return;
			}
			if (virtualMapElem.getElemType() == DSQLMapElemType.ARRAY) {
				DSQLMapArray virtualArray = (DSQLMapArray)virtualMapElem;
				visitArrays(outputArray, virtualArray, root);
			} else if (isUnknownRef(virtualMapElem)) {
				generateAndRegisterIfNeeded(outputArray, virtualMapElem);
			} else { // choice
				DSQLMapChoice virtualChoice = (DSQLMapChoice)virtualMapElem;
				visitArrayVersusChoice(outputArray, virtualChoice, root);
			}
			break;
		}
		case CHOICE: {
			DSQLMapChoice outputChoice = (DSQLMapChoice)outputMapElem;
			if (virtualMapElem.getElemType() == DSQLMapElemType.CHOICE) {
				DSQLMapChoice virtualChoice = (DSQLMapChoice)virtualMapElem;
				visitChoices(
					outputChoice,
					virtualChoice
				);
			} else if (isUnknownRef(virtualMapElem)) {
				generateAndRegisterIfNeeded(outputChoice, virtualMapElem);
			} else {
				visitChoiceVersusOther(outputChoice, virtualMapElem);
			}
			break;
		}
		case MAP: {
			DSQLMapMap outputMap = (DSQLMapMap)outputMapElem;
			if (notOfType(virtualMapElem, DSQLMapElemType.MAP)) {
				return;
			}
			if (virtualMapElem.getElemType() == DSQLMapElemType.MAP) {
				DSQLMapMap virtualMap = (DSQLMapMap)virtualMapElem;
				visitMaps(outputMap, virtualMap, root);
			} else if (isUnknownRef(virtualMapElem)) {
				generateAndRegisterIfNeeded(outputMap, virtualMapElem);
			} else { // choice
				DSQLMapChoice virtualChoice = (DSQLMapChoice)virtualMapElem;
				visitMapVersusChoice(outputMap, virtualChoice, root);
			}
			break;
		}
		case MAP_ENTRY: {
			DSQLMapMapEntry outputMapEntry = (DSQLMapMapEntry)outputMapElem;
			if (virtualMapElem.getElemType() == DSQLMapElemType.MAP_ENTRY) {
				DSQLMapMapEntry virtualMapEntry = (DSQLMapMapEntry)virtualMapElem;
				visitMapEntries(outputMapEntry, virtualMapEntry);
			}
			break;
		}
		case REF: {
			DSQLMapRef outputRef = (DSQLMapRef)outputMapElem;
			String refId = outputRef.getRefId();
			// A ref id already on the stack means this type is being expanded higher up the path;
			// returning here ends the walk through recursive types.
			if (wasAlreadyExpanded(expandedRefIds, refId)) {
				return;
			}
			// The expanded element is visited with the same virtual element and the same root
			// flag, so a ref is transparent to the pairing.
			DSQLMapElem expandedMapElem = dsqlMapServices.expand(outputRef, DSQLMap.Side.OUTPUT);
			expandedRefIds.push(refId);
			try {
				visitMapElems(expandedMapElem, virtualMapElem, root);
			} finally {
				expandedRefIds.pop();
			}
			break;
		}
		default: {
			if (notPrimitive(virtualMapElem)) {
				return;
			}
			if (DSQLMapModelUtils.isPrimitive(virtualMapElem, dsqlMapServices.getDsqlMapIdResolver())) {
				visitPrimitives(outputMapElem, virtualMapElem);
			} else if (isUnknownRef(virtualMapElem)) {
				generateAndRegisterIfNeeded(outputMapElem, virtualMapElem);
			} else { // choice
				DSQLMapChoice virtualChoice = (DSQLMapChoice)virtualMapElem;
				visitPrimitiveVersusChoice(outputMapElem, virtualChoice);
			}
			break;
		}
		}
	}

	/**
	 * Linear equality scan over the whole stack, not just its top, so indirect cycles such as A to
	 * B to A are caught too.
	 */
	protected boolean wasAlreadyExpanded(Stack<String> expandedRefIds, String refId) {
		return expandedRefIds.stream()
				.anyMatch(id -> id.equals(refId));
	}

	/**
	 * With a model, generation is attempted and a failure falls back to a placeholder; without
	 * one, only the placeholder is registered.
	 */
	protected void generateAndRegisterIfNeeded(DSQLMapElem outputElem, DSQLMapElem virtualElem) {
		if (hasModel(virtualElem)) {
			generateAndRegisterVirtualFragment(outputElem, virtualElem, true);
		} else {
			registerDummyVirtualFragment(outputElem);
		}
	}

	/**
	 * Fields are matched by name. Output fields missing from the virtual record get a placeholder,
	 * while fields present only in the virtual record are ignored.
	 */
	protected void visitRecords(DSQLMapRecord outputRecord, DSQLMapRecord virtualRecord, boolean root) {
		if (!root) {
			generateAndRegisterIfNeeded(outputRecord, virtualRecord);
		}
		for (DSQLMapElem outputField : outputRecord.getFields()) {
			String fieldName = outputField.getName();
			DSQLMapElem virtualField = virtualRecord.getField(fieldName);
			if (virtualField != null) {
				visitMapElems(outputField, virtualField, false);
			} else {
				registerDummyVirtualFragment(outputField);
			}
		}
	}

	/**
	 * If no alternative is compatible, nothing is registered for the record or its fields, unlike
	 * the primitive case, which registers a placeholder.
	 */
	protected void visitRecordVersusChoice(DSQLMapRecord outputRecord, DSQLMapChoice virtualChoice, boolean root) {
		DSQLMapRecord virtualAlternative = (DSQLMapRecord)getCompatibleAlternative(virtualChoice, outputRecord);
		if (virtualAlternative != null) {
			visitRecords(outputRecord, virtualAlternative, root);
		}
	}

	protected void visitArrays(DSQLMapArray outputArray, DSQLMapArray virtualArray, boolean root) {
		if (!root) {
			generateAndRegisterIfNeeded(outputArray, virtualArray);
		}
		// The array items are always visited as non-root, so the item gets its own fragment even
		// when the array itself is the root.
		visitMapElems(
			outputArray.getItem(),
			virtualArray.getItem(),
			false
		);
	}

	protected void visitArrayVersusChoice(DSQLMapArray outputArray, DSQLMapChoice virtualChoice, boolean root) {
		DSQLMapArray virtualAlternative = (DSQLMapArray)getCompatibleAlternative(virtualChoice, outputArray);
		if (virtualAlternative != null) {
			visitArrays(outputArray, virtualAlternative, root);
		}
	}

	/**
	 * getEntries is a single element, not a list, and visiting it leads to the MAP_ENTRY branch
	 * and then into key and value.
	 */
	protected void visitMaps(DSQLMapMap outputMap, DSQLMapMap virtualMap, boolean root) {
		if (!root) {
			generateAndRegisterIfNeeded(outputMap, virtualMap);
		}
		visitMapElems(
			outputMap.getEntries(),
			virtualMap.getEntries(),
			false
		);
	}

	protected void visitMapVersusChoice(DSQLMapMap outputMap, DSQLMapChoice virtualChoice, boolean root) {
		DSQLMapMap virtualAlternative = (DSQLMapMap)getCompatibleAlternative(virtualChoice, outputMap);
		if (virtualAlternative != null) {
			visitMaps(outputMap, virtualAlternative, root);
		}
	}

	/**
	 * The entry is registered whatever the root flag, then the key and the value are visited in
	 * turn.
	 */
	protected void visitMapEntries(DSQLMapMapEntry outputMapEntry, DSQLMapMapEntry virtualMapEntry) {
		generateAndRegisterIfNeeded(outputMapEntry, virtualMapEntry);
		visitMapElems(
			outputMapEntry.getKey(),
			virtualMapEntry.getKey(),
			false
		);
		visitMapElems(
			outputMapEntry.getValue(),
			virtualMapEntry.getValue(),
			false
		);
	}

	/**
	 * Each output alternative is paired with the first compatible virtual alternative, and each
	 * virtual alternative is used at most once. If output alternatives A and B both first match
	 * virtual X, A is visited with X and B gets a placeholder, with no search for another virtual
	 * alternative.
	 */
	protected void visitChoices(
		DSQLMapChoice outputChoice,
		DSQLMapChoice virtualChoice
	) {
		// The choice itself is registered before its alternatives, and regardless of whether it is
		// the root.
		generateAndRegisterIfNeeded(outputChoice, virtualChoice);
		Set<DSQLMapElem> visitedVirtualAlternatives = new HashSet<DSQLMapElem>();
		for (DSQLMapElem alternative : outputChoice.getAlternatives()) {
			DSQLMapElem compatibleVirtualAlternative = getCompatibleAlternative(virtualChoice, alternative);
			if (
				(compatibleVirtualAlternative != null)
				&&
				(!visitedVirtualAlternatives.contains(compatibleVirtualAlternative))
			) {
				visitMapElems(
					alternative,
					compatibleVirtualAlternative,
					false
				);
				visitedVirtualAlternatives.add(compatibleVirtualAlternative);
			} else {
				registerDummyVirtualFragment(alternative);
			}
		}
	}

	protected void visitChoiceVersusOther(DSQLMapChoice outputChoice, DSQLMapElem virtualMapElem) {
		// The search runs the other way here: the output choice's alternatives are tested against
		// the single virtual element.
		DSQLMapElem alternative = getCompatibleAlternative(outputChoice, virtualMapElem);
		if (alternative != null) {
			visitMapElems(alternative, virtualMapElem, false);
		} else {
			registerDummyVirtualFragment(outputChoice);
		}
	}

	protected void visitPrimitives(DSQLMapElem outputPrimitive, DSQLMapElem virtualPrimitive) {
		generateAndRegisterIfNeeded(outputPrimitive, virtualPrimitive);
	}

	protected void visitPrimitiveVersusChoice(DSQLMapElem outputPrimitive, DSQLMapChoice virtualChoice) {
		DSQLMapElem virtualAlternative = getCompatibleAlternative(virtualChoice, outputPrimitive);
		if (virtualAlternative != null) {
			visitPrimitives(outputPrimitive, virtualAlternative);
		} else {
			registerDummyVirtualFragment(outputPrimitive);
		}
	}

	/**
	 * Runs three passes, STRICT, then PARTIAL, then FULL, and returns the first match from the
	 * earliest pass that finds one. With alternatives [X, Y], where X matches only partially and Y
	 * strictly, Y is returned even though X comes first.
	 */
	protected DSQLMapElem getCompatibleAlternative(DSQLMapChoice choice, DSQLMapElem mapElem) {
		DSQLMapElem compatibleAlternative = getCompatibleAlternative(choice, mapElem, DsqlMapElemCompatibility.PrimitiveCompatibilityType.STRICT);
		if (compatibleAlternative == null) {
			compatibleAlternative = getCompatibleAlternative(choice, mapElem, DsqlMapElemCompatibility.PrimitiveCompatibilityType.PARTIAL);
		}
		if (compatibleAlternative == null) {
			compatibleAlternative = getCompatibleAlternative(choice, mapElem, DsqlMapElemCompatibility.PrimitiveCompatibilityType.FULL);
		}
		return compatibleAlternative;
	}

	protected DSQLMapElem getCompatibleAlternative(DSQLMapChoice choice, DSQLMapElem mapElem, DsqlMapElemCompatibility.PrimitiveCompatibilityType type) {
		// This changes the shared checker's mode, and the last mode set stays in effect after the
		// call.
		compatibility.setPrimitiveCompatibilityType(type);
		for (DSQLMapElem alternative : choice.getAlternatives()) {
			if (compatibility.areCompatible(alternative, mapElem)) {
				return alternative;
			}
		}
		return null;
	}

	/**
	 * With generateDummy false, as in the public overload, a failed attempt leaves nothing
	 * registered for the element.
	 */
	protected void generateAndRegisterVirtualFragment(DSQLMapElem outputElem, DSQLMapElem virtualElem, boolean generateDummy) {
		if (!tryToGenerateAndRegisterVirtualFragment(outputElem, virtualElem)) {
			if (generateDummy) {
				registerDummyVirtualFragment(outputElem);
			}
		}
	}

	public void generateAndRegisterVirtualFragment(DSQLMapElem outputElem, DSQLMapElem virtualElem) {
		generateAndRegisterVirtualFragment(outputElem, virtualElem, false);
	}

	/**
	 * Null or whitespace-only printed text counts as failure, as does text that
	 * createNestedVirtualFragment cannot parse; a fresh ranges object is built for each attempt.
	 */
	protected boolean tryToGenerateAndRegisterVirtualFragment(DSQLMapElem outputElem, DSQLMapElem virtualElem) {
		NestedVirtualFragmentRanges ranges = new NestedVirtualFragmentRanges();
		String virtualFragmentAsString = generateVirtualFragment(outputElem, virtualElem, ranges);
		if ((virtualFragmentAsString != null) && (!virtualFragmentAsString.trim().isEmpty())) {
			NestedVirtualFragment nestedVirtualFragment = createNestedVirtualFragment(outputElem, virtualFragmentAsString, ranges);
			if (nestedVirtualFragment != null) {
				dsqlMapServices.getDsqlFragments().registerNestedVirtualFragment(outputElem, nestedVirtualFragment);
				return true;
			}
		}
		return false;
	}

	protected void registerDummyVirtualFragment(DSQLMapElem outputElem) {
		// A fragment built with no text marks the output element as having no usable virtual
		// fragment.
		NestedVirtualFragment dummyVirtualFragment = new NestedVirtualFragment();
		dsqlMapServices.getDsqlFragments().registerNestedVirtualFragment(outputElem, dummyVirtualFragment);
	}

	protected NestedVirtualFragment createNestedVirtualFragment(
		DSQLMapElem mapElem,
		String fragment,
		NestedVirtualFragmentRanges ranges
	) {
		// Tokenizing and parsing share one try block, so if parsing throws after tokenizing
		// succeeded, the tokens are discarded and no variable references are registered.
		List<Token> tokens = null;
		FragmentNode model = null;
		NestedVirtualFragment virtualFragment = null;
		try {
			tokens = fragmentParser.tokenize(fragment);
			model = fragmentParser.parse(fragment);
		} catch(FragmentParserException e) {
			tokens = null;
			model = null;
		}
		// If parse returns a null model without throwing, the variable references from the tokens
		// are still registered, but no fragment is returned.
		if (tokens != null) {
			registerVariableReferences(mapElem, tokens);
		}
		if (model != null) {
			virtualFragment = new NestedVirtualFragment(fragment);
			virtualFragment.setVirtualModel(model);
			// The script must hold this fragment's text before finalize, because the ranges are
			// resolved against the script.
			script.set(fragment);
			ranges.finalize(script);
			virtualFragment.setRanges(ranges);
		}
		return virtualFragment;
	}

	protected void registerVariableReferences(DSQLMapElem mapElem, List<Token> tokens) {
		for (Token token : tokens) {
			// Only tokens recognized as variable references are recorded, each tied to the output
			// element and tagged as a nested virtual fragment.
			if (DsqlVariableUtils.isVariableReference(token)) {
				dsqlMapServices.getDsqlVariables().registerVariableReference(
					mapElem,
					token,
					DsqlFragments.FragmentType.VIRTUAL_NESTED
				);
			}
		}
	}

	protected boolean hasModel(DSQLMapElem mapElem) {
		if (uid2model.get(mapElem.getId()) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The listener is pointed at this call's ranges before printing, so every node offset appended
	 * during printing lands in them. The listener keeps that reference afterwards until the next
	 * call replaces it.
	 */
	protected String generateVirtualFragment(DSQLMapElem outputElem, DSQLMapElem virtualElem, NestedVirtualFragmentRanges ranges) {
		String fragment = null;
		DsqlModelObject dsqlModelObject = uid2model.get(virtualElem.getId());
		if (dsqlModelObject != null) {
			getPrinterListener().setRanges(ranges);
			fragment = dsqlModelObject.getVirtualFragment(getFragmentPrinter());
		}
		return fragment;
	}

	/**
	 * Custom operators come from the services' expression-language context, so the printer renders
	 * operators as that context defines them.
	 */
	protected void initPrinter() {
		fragmentPrinter = new ExtendedFragmentPrinter();
		fragmentPrinter.setCustomOperators(new CustomOperatorsImpl(dsqlMapServices.getExprLangContext()));
		printerListener = new ExtendedELNodePrinterListener();
		fragmentPrinter.getElNodePrinter().setPrinterListener(printerListener);
	}

	/**
	 * Lazy creation; either getter builds both objects, keeping the printer and listener paired.
	 */
	protected ExtendedFragmentPrinter getFragmentPrinter() {
		if (fragmentPrinter == null) {
			initPrinter();
		}
		return fragmentPrinter;
	}

	protected ExtendedELNodePrinterListener getPrinterListener() {
		if (printerListener == null) {
			initPrinter();
		}
		return printerListener;
	}

	/**
	 * Receives the offsets of each printed EL node and records them in the current ranges; appends
	 * made before any ranges are set are dropped.
	 */
	private class ExtendedELNodePrinterListener
	implements ELNodePrinter.ELNodePrinterListener {

		private NestedVirtualFragmentRanges ranges;

		public void setRanges(NestedVirtualFragmentRanges ranges) {
			this.ranges = ranges;
		}

		public void onAppend(ELNode node, int startOffset, int endOffset) {
			if (ranges != null) {
				ranges.register(node, startOffset, endOffset);
			}
		}

	}

}
