/*
 * Decides what may be dropped into a parameterized-expression editor and turns a drop into a
 * change of that expression's content. Accepted sources are expression-language functions,
 * parameterized-expression definitions, and map elements that are input elements or enum symbols,
 * provided they are neither references nor deleted. Each kind of drop builds the text to insert
 * and passes it to updateFScriptText. When the drop offset lies inside a function or
 * parameterized-expression call, that method moves the insertion to the next free argument and
 * adds a leading comma if needed. The result is a ModifyParamExprContentOperation created with the
 * constructor's services and undo context.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.operations.ModifyParamExprContentOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapEditorDnDUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class ParamExprViewerDnDProcessor {
	private DsqlMapServices dsqlMapServices;
	private IUndoContext undoContext;

	public ParamExprViewerDnDProcessor(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext) {
		this.dsqlMapServices = dsqlMapServices;
		this.undoContext = undoContext;
	}

	/**
	 * The target definition is not consulted; acceptance depends only on the source element.
	 */
	public boolean canDrop(Object sourceElement,
			DSQLParamExprDefinition targetElem) {
		if (!isDroppableFunction(sourceElement)
				&& !isDroppableMapElem(sourceElement)
				&& !isDroppableDSQLParamExpr(sourceElement))
			return false;
		return true;
	}

	protected boolean isDroppableDSQLParamExpr(Object sourceElement) {
		return sourceElement instanceof DSQLParamExprDefinition;
	}

	protected boolean isDroppableMapElem(Object sourceElement) {
		// Rejected when it is not a map element, when it is neither an input element of the
		// current map nor an enum symbol, when it is a reference, or when it is deleted.
		if (!(sourceElement instanceof DSQLMapElem)
				|| !(DSQLMapModelUtils.isInputElement(
						dsqlMapServices.getDsqlMap(),
						(DSQLMapElem) sourceElement) || DsqlMapServicesUtils
						.isEnumSymbol((DSQLMapElem) sourceElement))
				|| DsqlMapServicesUtils
						.isMapElemRef((DSQLMapElem) sourceElement)
				|| ((DSQLMapElem) sourceElement).isDeleted()) {
			return false;
		}
		return true;
	}

	protected boolean isDroppableFunction(Object sourceElement) {
		return sourceElement instanceof ExprLangFunction;
	}

	public DsqlOperation createDropAndExecuteOperation(Object sourceElement,
			DSQLParamExprDefinition paramExprDefinition, int targetOffset, DsqlScript currentParamscript) {

		// Only map elements, functions and parameterized expressions produce an operation; any
		// other source returns null, which callers must handle.
		if (sourceElement instanceof DSQLMapElem) {
			return dropMapElem((DSQLMapElem) sourceElement,
					paramExprDefinition, targetOffset, currentParamscript);
		} else if (sourceElement instanceof ExprLangFunction) {
			return dropFunction((ExprLangFunction) sourceElement,
					paramExprDefinition, targetOffset, currentParamscript);
		} else if (sourceElement instanceof DSQLParamExprDefinition) {
			// Inserted as a call, as a function is: "name(,)" for two parameters.
			DSQLParamExprDefinition calledDef = (DSQLParamExprDefinition) sourceElement;
			// Zero or one parameter gives "name()" and three give "name(,,)"; Math.max keeps the
			// repeat count from going negative, which String.repeat would reject.
			return updateFScriptText(
					calledDef.getName() + "(" + ",".repeat(Math.max(calledDef.getNbrOfParameters() - 1, 0)) + ")",
					targetOffset, paramExprDefinition, currentParamscript);
		}
		return null;
	}

	protected DsqlOperation dropFunction(ExprLangFunction function,
			DSQLParamExprDefinition targetElem, int targetOffset,
			DsqlScript currentParamscript) {
		String label = DsqlMapServicesUtils.getFunctionLabel(function);

		return updateFScriptText(label, targetOffset,
				targetElem, currentParamscript);
	}

	protected DsqlOperation dropMapElem(DSQLMapElem mapElem,
			DSQLParamExprDefinition targetElem, int targetOffset, DsqlScript currentParamscript) {
		// Map elements are inserted by their path from the nearest array above them, whose item the
		// calling fragment iterates, else by their absolute path; enum symbols by their name.
		DSQLMapElem array = DSQLMapModelUtils.getParent(mapElem);
		// Climbs parents until an array or the root is reached, so a field in a record inside an
		// array resolves to that array.
		while (array != null && !DSQLMapModelUtils.isArray(array)) {
			array = DSQLMapModelUtils.getParent(array);
		}
		// The enum-symbol test comes first, so an enum symbol is inserted by name even when it
		// sits under an array.
		String path = DsqlMapServicesUtils.isEnumSymbol(mapElem) ? mapElem.getName()
				: array == null ? dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(mapElem)
				: dsqlMapServices.getDsqlMapElemPaths().getRelativePath(array, mapElem);

		return updateFScriptText(path, targetOffset,
				targetElem, currentParamscript);
	}

	protected DsqlOperation updateFScriptText(String addedText,
			int targetOffset, DSQLParamExprDefinition paramExprDef, DsqlScript currentParamscript) {
		// Without an enclosing call the text goes in exactly at the drop offset.
		int caretOffset = targetOffset;
		DocToken currentFuncParamExprToken = DsqlMapEditorDnDUtils
				.getCurrentFuncOrParamExprToken(caretOffset, currentParamscript);
		if (currentFuncParamExprToken != null) {
			DsqlMapEditorDnDUtils.NextFreeFuncArg nextFreeFuncArg = DsqlMapEditorDnDUtils
					.getNextFuncFreeArgOffset(currentFuncParamExprToken,
							caretOffset, currentParamscript);
			// When a separator is required, "x" is inserted as ",x".
			if (nextFreeFuncArg.isNeedComma()) {
				addedText = new StringBuilder(",").append(addedText)
						.toString();
			}
			caretOffset = nextFreeFuncArg.getOffset();
		}
		// A length of 0 makes this a pure insertion that replaces nothing; the target expression
		// is found by its definition's name.
		return new ModifyParamExprContentOperation(
				dsqlMapServices, undoContext, paramExprDef.getName(),
				caretOffset, 0, addedText) {
			// Overridden to ask for a refresh on every event type.
			public boolean needRefresh(OperationEventType eventType) {
				return true;
			};
		};
	}
}
