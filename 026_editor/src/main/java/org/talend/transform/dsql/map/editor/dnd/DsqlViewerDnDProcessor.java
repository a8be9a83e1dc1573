/*
 * Turns drag-and-drop of input map elements, enum symbols and expression-language functions onto a
 * target map element into undoable operations that rewrite the target's DSQL fragment. canDrop
 * filters sources, and createDropOperation picks a handler by source kind and then by target kind.
 * When the target is free, most handlers defer to the superclass; otherwise they build a
 * DnDContext, compute a path and insert it as text. Every insertion goes through updateFragment,
 * which checks the current script's tokens and, when the caret is on a function call, moves the
 * text into that call's next free argument. Token offsets from the script are applied straight to
 * the target's fragment string, so both must use the same coordinates.
 */
package org.talend.transform.dsql.map.editor.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.mql.interpreter.impl.function.AbstractAggregationFunction;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputGroupByContext;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlLexer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.editor.operations.DsqlOperation;
import org.talend.transform.dsql.map.editor.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapGroupElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * Adds no fields of its own; the inherited dsqlMapApi and undoContext are handed to every
 * operation it builds.
 */
public class DsqlViewerDnDProcessor extends AbstractMapElemDnDProcessor {

	public DsqlViewerDnDProcessor(DsqlMapApi dsqlMapApi, IUndoContext undoContext) {
		super(dsqlMapApi, undoContext);
	}

	protected DsqlScript getDsqlScript() {
		return dsqlMapApi.getDsqlScript();
	}

	protected DocToken getTokenAtCurrentOffset(int caretOffset) {
		return getDsqlScript().getTokenAtOffset(caretOffset);
	}

	/**
	 * Steps the offset back one character at a time until a token is found, so a caret in
	 * whitespace or past the end resolves to the nearest earlier token. Returns null if nothing is
	 * found down to offset 0.
	 */
	protected DocToken getTargetToken(int caretOffset) {
		DocToken token = getDsqlScript().getTokenAtOffset(caretOffset);
		while (token == null && caretOffset > 0) {
			caretOffset--;
			token = getDsqlScript().getTokenAtOffset(caretOffset);
		}
		return token;
	}

	/**
	 * A function source is accepted whatever the target is. A map element source needs both an
	 * acceptable source and an acceptable target.
	 */
	public boolean canDrop(Object sourceElement, DSQLMapElem targetMapElem) {
		if (!isDroppableFunction(sourceElement)
				&& (!isDroppableMapElem(sourceElement) || !isDroppableOnto((DSQLMapElem) sourceElement, targetMapElem))) {
			return false;
		}
		return true;
	}

	protected boolean isDroppableFunction(Object sourceElement) {
		return sourceElement instanceof ExprLangFunction;
	}

	/**
	 * The source must be an input element of the current map or an enum symbol, must not be a map
	 * element reference, and must not be marked deleted.
	 */
	protected boolean isDroppableMapElem(Object sourceElement) {
		if ((sourceElement instanceof DSQLMapElem //
				&& (DsqlMapEditorUtils.isInputElement(dsqlMapApi.getDsqlMap(), (DSQLMapElem) sourceElement) || DsqlMapEditorUtils.isEnumSymbol((DSQLMapElem) sourceElement)) //
				&& !DsqlMapEditorUtils.isMapElemRef((DSQLMapElem) sourceElement)) //
				&& !((DSQLMapElem) sourceElement).isDeleted()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the target is checked here: references and deleted elements refuse drops, and the
	 * source argument is not consulted.
	 */
	protected boolean isDroppableOnto(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
		if (!DsqlMapEditorUtils.isMapElemRef(targetMapElem) && !targetMapElem.isDeleted()) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the inherited context registry before building anything. Returns null for sources
	 * that are neither map elements nor functions, so callers must handle a missing operation.
	 */
	public DsqlOperation createDropOperation(Object sourceElement, DSQLMapElem targetMapElem, int targetOffset) {
		resetContextRegistry();
		if (sourceElement instanceof DSQLMapElem) {
			return dropMapElem((DSQLMapElem) sourceElement, targetMapElem, targetOffset);
		} else if (sourceElement instanceof ExprLangFunction) {
			return dropFunction((ExprLangFunction) sourceElement, targetMapElem, targetOffset);
		}
		return null;
	}

	/**
	 * Inserts a call skeleton and puts the caret inside its first argument. For a function with
	 * two default arguments the label is "concat(,)", nine characters long. Inserted at 10, it
	 * ends at 19, and 19 minus 2 gives 17, which lies between "(" and ",".
	 */
	protected DsqlOperation dropFunction(ExprLangFunction function, DSQLMapElem targetMapElem, int targetOffset) {
		String label = getFunctionLabel(function);
		if (needToPrependWithSpace()) {
			label = prependWithSpace(label);
		}
		UpdatedFragment updatedFragment = updateFragment(targetMapElem, label, targetOffset);

		// Subtracting the argument count from the end offset works because the label has n-1
		// commas followed by ")". With one or zero arguments the label is "name()", and the caret
		// lands between the parentheses or just after them.
		int nbrOfArgs = getDefaultNbrOfArgs(function);
		int newCaretOffset = updatedFragment.getNewCaretOffset() - nbrOfArgs;

		return new SetFragmentOperation(dsqlMapApi, undoContext, targetMapElem,
				updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), newCaretOffset);
	}

	/**
	 * The first matching test decides the handler, so the array-of-primitive case has to be
	 * checked before the general array case. Returns null when no test matches.
	 */
	protected DsqlOperation dropMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
		if (isRoot(sourceMapElem)) {
			return dropRootOnto(sourceMapElem, targetMapElem);
		} else if (isEnumSymbol(sourceMapElem)) {
			return dropEnumValueOnto((DSQLSymbolElem) sourceMapElem, targetMapElem, targetOffset);
		} else if (isPrimitive(sourceMapElem)) {
			return dropPrimitiveOnto(sourceMapElem, targetMapElem, targetOffset);
		} else if (isArrayOfPrimitive(sourceMapElem)) {
			return dropArrayOfPrimitiveOnto((DSQLMapArray) sourceMapElem, targetMapElem, targetOffset);
		} else if (DSQLMapModelUtils.isArray(sourceMapElem)) {
			return dropArrayOnto((DSQLMapArray) sourceMapElem, targetMapElem, targetOffset);
		} else if (isGroup(sourceMapElem)) {
			return dropGroupOnto((DSQLMapGroupElem) sourceMapElem, targetMapElem, targetOffset);
		}
		return null;
	}

	/**
	 * A free target is handled by the superclass without an offset. Otherwise the source's bare
	 * name is inserted at the offset.
	 */
	protected DsqlOperation dropRootOntoRoot(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
		if (isFree(targetMapElem)) {
			return super.dropRootOntoRoot(sourceMapElem, targetMapElem);
		}
		else {
			String path = sourceMapElem.getName();

			UpdatedFragment updatedFragment = updateFragment(targetMapElem, path, targetOffset);

			return new SetFragmentOperation(dsqlMapApi, undoContext, targetMapElem,
					updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
		}
	}

	protected DsqlOperation dropEnumValueOnto(DSQLSymbolElem sourceEnumValue, DSQLMapElem targetMapElem, int targetOffset) {
		String literal = getSymbolAsLiteral(sourceEnumValue);

		UpdatedFragment updatedFragment = updateFragment(targetMapElem, literal, targetOffset);

		return new SetFragmentOperation(dsqlMapApi, undoContext, targetMapElem,
				updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
	}

	/**
	 * A free primitive target becomes a composite operation filled by dropPrimitiveOntoPrimitive.
	 * For any other target, a non-empty candidate set leads to query generation, and an empty one
	 * leads to plain path insertion.
	 */
	protected DsqlOperation dropPrimitiveOnto(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
		if (isFree(targetMapElem) && isPrimitive(targetMapElem)) {
			CompositeDsqlOperation compOp = createCompositeDsqlOperation(sourceMapElem, targetMapElem, "");
			dropPrimitiveOntoPrimitive(compOp, sourceMapElem, targetMapElem);
			return compOp;
		}
		else {
			InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetMapElem, targetOffset);
			DnDContext dndContext = getDndContext(sourceMapElem, targetMapElem, targetInputContext);

			// A free array target is registered as a candidate, which sends the drop to
			// generateQueries instead of generatePath.
			if (isFree(targetMapElem) && DSQLMapModelUtils.isArray(targetMapElem)) {
				dndContext.addCandidate(targetMapElem);
			}
			// The offset is stored in the context because generatePath reads it back from there
			// rather than taking it as a parameter.
			dndContext.setTargetOffset(targetOffset);
			if (dndContext.hasCandidates()) {
				return generateQueries(sourceMapElem, targetMapElem, dndContext, targetInputContext);
			}
			else {
				return generatePath(sourceMapElem, targetMapElem, targetInputContext, dndContext);
			}
		}
	}

	/**
	 * Returns null when the target is neither primitive nor an array.
	 */
	protected DsqlOperation dropArrayOfPrimitiveOnto(DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem, int targetOffset) {
		if (isPrimitive(targetMapElem)) {
			return dropArrayOfPrimitiveOntoPrimitive(sourceArrayElem, targetMapElem, targetOffset);
		} else {
			if (DSQLMapModelUtils.isArray(targetMapElem)) {
				return dropArrayOfPrimitiveOntoArray(sourceArrayElem, (DSQLMapArray) targetMapElem, targetOffset);
			}
		}
		return null;
	}

	protected DsqlOperation dropArrayOfPrimitiveOntoPrimitive(DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem,
			int targetOffset) {
		if (isFree(targetMapElem)) {
			return super.dropArrayOfPrimitiveOntoPrimitive(sourceArrayElem, targetMapElem);
		}
		else {
			InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetMapElem, targetOffset);
			DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem, targetInputContext);

			// When the context asks for it, the dragged array is added as an ancestor so that the
			// path built by generatePath passes through it. This must happen before generatePath
			// is called.
			if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
				dndContext.addAncestor(sourceArrayElem);
			}
			dndContext.setTargetOffset(targetOffset);
			return generatePath(sourceArrayElem, targetMapElem, targetInputContext, dndContext);
		}
	}

	protected DsqlOperation dropArrayOfPrimitiveOntoArray(DSQLMapArray sourceArrayElem, DSQLMapArray targetArrayElem, int targetOffset) {
		if (isFree(targetArrayElem)) {
			return super.dropArrayOfPrimitiveOntoArray(sourceArrayElem, targetArrayElem);
		}
		else {
			InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetArrayElem, targetOffset);
			DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, targetInputContext);

			if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
				dndContext.addAncestor(sourceArrayElem);
			}
			dndContext.setTargetOffset(targetOffset);
			return generatePath(sourceArrayElem, targetArrayElem, targetInputContext, dndContext);
		}
	}

	/**
	 * A root target is tested before the array and primitive cases. Returns null for any other
	 * kind of target.
	 */
	protected DsqlOperation dropArrayOnto(DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem, int targetOffset) {
		if (isRoot(targetMapElem)) {
			return dropArrayOntoRoot(sourceArrayElem, targetMapElem, targetOffset);
		} else {
			if (isArray(targetMapElem)) {
				return dropArrayOntoArray(sourceArrayElem, (DSQLMapArray) targetMapElem, targetOffset);
			} else if (isPrimitive(targetMapElem)) {
				return dropArrayOntoPrimitive(sourceArrayElem, targetMapElem, targetOffset);
			}
		}
		return null;
	}

	protected DsqlOperation dropArrayOntoRoot(DSQLMapArray sourceArrayElem, DSQLMapElem rootElem, int targetOffset) {
		InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, rootElem, targetOffset);
		DnDContext dndContext = getDndContext(sourceArrayElem, rootElem, targetInputContext);

		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.setTargetOffset(targetOffset);
		return generatePath(sourceArrayElem, rootElem, targetInputContext, dndContext);
	}

	protected DsqlOperation dropArrayOntoArray(DSQLMapArray sourceArrayElem, DSQLMapArray targetArrayElem, int targetOffset) {
		if (isFree(targetArrayElem)) {
			return super.dropArrayOntoArray(sourceArrayElem, targetArrayElem);
		}
		else {
			InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetArrayElem, targetOffset);
			DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, targetInputContext);

			if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
				dndContext.addAncestor(sourceArrayElem);
			}
			dndContext.setTargetOffset(targetOffset);
			return generatePath(sourceArrayElem, targetArrayElem, targetInputContext, dndContext);
		}
	}

	protected DsqlOperation dropArrayOntoPrimitive(DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem, int targetOffset) {
		InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetMapElem, targetOffset);
		DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem, targetInputContext);

		if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
			dndContext.addAncestor(sourceArrayElem);
		}
		dndContext.setTargetOffset(targetOffset);
		return generatePath(sourceArrayElem, targetMapElem, targetInputContext, dndContext);
	}

	/**
	 * Unlike the array handlers, this never adds the dragged group to the context's ancestors.
	 */
	protected DsqlOperation dropGroupOnto(DSQLMapGroupElem sourceRecordElem, DSQLMapElem targetMapElem, int targetOffset) {
		InputDsqlMapContext targetInputContext = DsqlMapEditorUtils.getInputContext(dsqlMapApi, targetMapElem, targetOffset);
		DnDContext dndContext = getDndContext(sourceRecordElem, targetMapElem, targetInputContext);
		dndContext.setTargetOffset(targetOffset);
		return generatePath(sourceRecordElem, targetMapElem, targetInputContext, dndContext);
	}

	/**
	 * Builds the path text from the context's common ancestor and input ancestors, may wrap it for
	 * group-by contexts, and inserts it at the offset stored in the context.
	 */
	protected DsqlOperation generatePath(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem,
			InputDsqlMapContext targetInputContext, DnDContext dndContext) {
		String path = null;

		// The ancestors are copied into a new list, so removing the group-as element below leaves
		// the context's own list unchanged.
		List<DSQLMapElem> ancestors = dndContext.hasInputAncestors() ? new ArrayList<DSQLMapElem>(dndContext.getInputAncestors())
				: new ArrayList<>();

		boolean addConcat = false;

		// Inside a group-by context: when the drop lands in an aggregation function's arguments
		// and a group-as exists, the group-as element is dropped from the path. Outside an
		// aggregation, the path is wrapped in concat(...) unless there is a group-as or the source
		// is a group key.
		if (targetInputContext.isGroupBy()) {
			InputGroupByContext groupByContext = (InputGroupByContext) targetInputContext;
			if (isDroppedOnAggFunction(targetMapElem, dndContext.getTargetOffset())) {
				if (hasGroupAs(targetInputContext)) {
					ancestors = removeDSQLGroupAsElem(ancestors);
				}
			}
			else {
				addConcat = groupByContext.hasGroupAs() || groupByContext.isGroupKeyMapElem(sourceMapElem) ? false
						: true;
			}
		}
		// An indexed path is built only when the context reports an incompatibility and at least
		// one index. The indexes array is freshly allocated with that count.
		if (!dndContext.isCompatible() && dndContext.getIndexCount() > 0) {
			int[] indexes = new int[dndContext.getIndexCount()];
			path = getPathWithIndexes(dndContext.getCommonAncestor(), ancestors, sourceMapElem, targetInputContext, indexes);
		}
		else {
			path = getPath(dndContext.getCommonAncestor(), ancestors, sourceMapElem, targetInputContext);
		}
		String addedText = path;
		if (addConcat) {
			addedText = new StringBuilder().append("concat(").append(path).append(")").toString();
		}

		UpdatedFragment updatedFragment = updateFragment(targetMapElem, addedText, dndContext.getTargetOffset());

		return new SetFragmentOperation(dsqlMapApi, undoContext, targetMapElem,
				updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
	}

	/**
	 * Used for paths that the superclass computes; it inserts them at the offset the same way
	 * generatePath does.
	 */
	@Override
	protected DsqlOperation applyPathOnTarget(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, String path,
			int targetOffset) {
		UpdatedFragment updatedFragment = updateFragment(targetMapElem, path, targetOffset);

		return new SetFragmentOperation(dsqlMapApi, undoContext, targetMapElem,
				updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
	}

	/**
	 * A null fragment is treated as empty. The returned UpdatedFragment holds the new text, the
	 * insertion offset, and the offset just past the inserted text.
	 */
	protected UpdatedFragment updateFragment(DSQLMapElem targetMapElem, String addedText, int targetOffset) {
		String dsqlFragment = targetMapElem.getDsqlFragment();
		if (dsqlFragment == null) {
			dsqlFragment = "";
		}

		int caretOffset = targetOffset;
		DocToken currentFunctionToken = getCurrentFunctionToken(caretOffset);
		// When the caret is on a function name or the "(" right after it, the text goes into that
		// call's next free argument instead of at the caret. If that argument needs a comma, the
		// comma is inserted first and the caret moves one character past it.
		if (currentFunctionToken != null) {
			NextFreeFuncArg nextFreeFuncArg = getNextFuncFreeArgOffset(currentFunctionToken, caretOffset);
			if (nextFreeFuncArg.isNeedComma()) {
				dsqlFragment = DocTextUtils.replace(dsqlFragment, nextFreeFuncArg.getOffset(), 0, ",");
				caretOffset = nextFreeFuncArg.getOffset() + 1;
			}
			else {
				caretOffset = nextFreeFuncArg.getOffset();
			}
		}
		dsqlFragment = DocTextUtils.replace(dsqlFragment, caretOffset, 0, addedText);

		return new UpdatedFragment(dsqlFragment, caretOffset, caretOffset + addedText.length());
	}

	/**
	 * Looks only at the token under the caret, or the token before it when the caret is on "(". It
	 * does not search outward to enclosing calls; getTargetFunctionToken does that.
	 */
	protected DocToken getCurrentFunctionToken(int offset) {
		DocToken token = getTokenAtCurrentOffset(offset);
		if (token != null && isLeftParentheseToken(token)) {
			token = getDsqlScript().getPreviousToken(token);
		}

		if (token != null && isFunctionToken(token)) {
			return token;
		}

		return null;
	}

	/**
	 * Finds the function whose parentheses enclose the offset. A function name, or "(" directly
	 * after one, is returned at once. Otherwise the search walks backwards, counting ")" up and
	 * "(" down, until it reaches a function token with the count at zero.
	 */
	protected DocToken getTargetFunctionToken(int offset) {
		DocToken token = getTokenAtCurrentOffset(offset);
		if (token != null && isLeftParentheseToken(token)) {
			token = getDsqlScript().getPreviousToken(token);
		}

		if (token != null && isFunctionToken(token)) {
			return token;
		}

		// The count starts at 1 unless the starting token is ")", because that ")" adds one itself
		// inside the loop. In "f(a, b)" with the caret on b, the count goes 1 at b, 0 at "(", and
		// the walk stops at f.
		int parenthesesCount = 0;
		if (token == null || !isRightParentheseToken(token)) {
			parenthesesCount = 1;
			token = token != null ? token : getTargetToken(offset);
		}

		// walk backwards until the function token owning the enclosing parentheses is reached
		do {
			if (token == null) {
				return null;
			}
			if (isRightParentheseToken(token)) {
				parenthesesCount++;
			}
			else if (isLeftParentheseToken(token)) {
				parenthesesCount--;
			}
			token = getDsqlScript().getPreviousToken(token);
		} while (token == null || !isFunctionToken(token) || parenthesesCount != 0);

		return token;
	}

	/**
	 * Decided only by the lexer's numeric token type, not by the token's text.
	 */
	protected boolean isFunctionToken(DocToken token) {
		if (token.getType() == 3) {
			return true;
		}

		return false;
	}

	/**
	 * Requires both the shared token type and the exact image, because that type also covers other
	 * tokens.
	 */
	protected boolean isLeftParentheseToken(DocToken token) {
		if (token.getType() == 6 && token.getImage().equals("(")) {
			return true;
		}

		return false;
	}

	protected boolean isRightParentheseToken(DocToken token) {
		if (token.getType() == 6 && token.getImage().equals(")")) {
			return true;
		}

		return false;
	}

	/**
	 * Looks up the enclosing function by name in the DSQL function registry and reports whether it
	 * is an aggregation. Returns false when the offset is not inside any call.
	 */
	protected boolean isDroppedOnAggFunction(DSQLMapElem targetMapElem, int targetOffset) {
		String dsqlFragment = targetMapElem.getDsqlFragment();
		if (dsqlFragment == null) {
			dsqlFragment = "";
		}
		DocToken targetFunctionToken = getTargetFunctionToken(targetOffset);

		if (targetFunctionToken != null) {
			String funcName = targetFunctionToken.getImage();
			ExprLangFunction function = getDsqlFunctions().getFunction(funcName);
			return function instanceof AbstractAggregationFunction;
		}

		return false;
	}

	/**
	 * The result starts at the caret offset with no comma, and is returned unchanged when no "("
	 * follows the function or the call is cut off. In "f()" or "f(,x)", the text goes at the token
	 * right after "(". In "f(a,,)", it goes just after the first of the trailing commas. In
	 * "f(a)", it goes after a, and needComma is set.
	 */
	protected NextFreeFuncArg getNextFuncFreeArgOffset(DocToken funcToken, int caretOffset) {
		NextFreeFuncArg result = new NextFreeFuncArg(caretOffset);

		DsqlScript dsqlScript = getDsqlScript();
		DsqlLexer dsqlLexer = dsqlScript.getDsqlLexer();
		DocToken token = getNextLeftParentheseToken(dsqlScript, funcToken);

		if (token == null) {
			return result;
		}
		// Checked again with the lexer's own test, and an exception is thrown if it does not
		// report a left parenthesis.
		if (!dsqlLexer.isLeftParenthesis(token)) {
			throw new IllegalArgumentException(Messages.getMessage("DsqlViewerDnDProcessor.leftParenthesisExpected"));
		}

		token = dsqlScript.getNextToken(token);
		if (token == null) {
			return result;
		}

		if (dsqlLexer.isComma(token) || dsqlLexer.isRightParenthesis(token)) { // free argument available
			return result.setOffset(token.getBeginOffset());
		}
		else {
			token = getRightParenthese(dsqlScript, token, 0);
			if (token != null) {
				token = dsqlScript.getPreviousToken(token);
				if (dsqlLexer.isComma(token)) {
					// Walks back over a run of trailing commas and then steps forward one token.
					// This places the insertion right after the first empty slot, not after the
					// last comma.
					while (dsqlLexer.isComma(token)) {
						token = dsqlScript.getPreviousToken(token);
					}
					token = dsqlScript.getNextToken(token);
					return result.setOffset(token.getEndOffset());
				}
				else {
					result.setNeedComma(true);
					return result.setOffset(token.getEndOffset());
				}
			}
			else {
				return result;
			}
		}

	}

	/**
	 * Recursively looks for the ")" that closes the current level, counting nested "(" and ")"
	 * along the way. Returns null when the tokens run out first. The recursion depth grows with
	 * the number of tokens scanned.
	 */
	protected DocToken getRightParenthese(DsqlScript dsqlScript, DocToken token, int leftParenCount) {
		if (token == null) {
			return null;
		}
		if (dsqlScript.getDsqlLexer().isLeftParenthesis(token)) {
			return getRightParenthese(dsqlScript, dsqlScript.getNextToken(token), leftParenCount + 1);
		}
		else if (dsqlScript.getDsqlLexer().isRightParenthesis(token)) {
			if (leftParenCount == 0) {
				return token;
			}
			return getRightParenthese(dsqlScript, dsqlScript.getNextToken(token), leftParenCount - 1);
		}

		return getRightParenthese(dsqlScript, dsqlScript.getNextToken(token), leftParenCount);
	}

	/**
	 * Returns false here, so dropFunction inserts the label without a leading space unless a
	 * subclass overrides this.
	 */
	protected boolean needToPrependWithSpace() {
		return false;
	}

	protected String prependWithSpace(String value) {
		return new StringBuilder().append(" ").append(value).toString();
	}

	protected String getFunctionLabel(ExprLangFunction function) {
		StringBuilder buf = new StringBuilder();

		buf.append(function.getName());
		buf.append("(");
		for (int i = 0; i < getDefaultNbrOfArgs(function) - 1; i++) {
			buf.append(",");
		}
		buf.append(")");

		return buf.toString();
	}

	/**
	 * Negative defaults are clamped to 0. This keeps the comma loop in getFunctionLabel empty and
	 * the caret arithmetic in dropFunction within the label.
	 */
	protected int getDefaultNbrOfArgs(ExprLangFunction function) {
		int defaultNbrOfArguments = function.getDefaultNbrOfArguments();
		return defaultNbrOfArguments >= 0 ? defaultNbrOfArguments : 0;
	}

	/**
	 * Mutable result of the free-argument search. Its setters return this so a value can be
	 * updated and returned in one statement.
	 */
	private static class NextFreeFuncArg {
		private int offset;
		private boolean needComma;

		public NextFreeFuncArg(int offset) {
			this.offset = offset;
		}

		public int getOffset() {
			return offset;
		}

		public NextFreeFuncArg setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		public boolean isNeedComma() {
			return needComma;
		}

		public NextFreeFuncArg setNeedComma(boolean needComma) {
			this.needComma = needComma;
			return this;
		}

	}

	/**
	 * Skips any run of function tokens after the given one. Returns the next token only if it is a
	 * left parenthesis, and null otherwise.
	 */
	protected DocToken getNextLeftParentheseToken(DsqlScript dsqlScript, DocToken funcToken) {
		DocToken token = dsqlScript.getNextToken(funcToken);

		while (token != null && isFunctionToken(token)) {
			token = dsqlScript.getNextToken(token);
		}
		return token != null && isLeftParentheseToken(token) ? token : null;
	}

}
