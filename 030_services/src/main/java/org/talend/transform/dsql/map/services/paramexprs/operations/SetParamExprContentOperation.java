/*
 * Replaces the content text of a named parameterized expression as an undoable operation and
 * reports which expressions the change touches. The constructor resolves the definition and
 * snapshots its content. Execute gathers holders through the call-reference provider and the names
 * of expressions that reference this one, then writes the new content; redo and undo write the new
 * or the snapshotted content into the same definition. The field queries report only CONTENT, with
 * old and new swapped on undo. The update kind is always UPDATE_PARAM_EXPR, and the name list puts
 * this expression ahead of the ones that reference it.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

public class SetParamExprContentOperation extends AbstractParamExprOpWithHolders {

	private static final String LABEL = Messages
			.getMessage("DsqlOperations.setParamExprContent"); //$NON-NLS-1$

	private String oldContent;

	private String newContent;

	private DSQLParamExprDefinition paramExprDef;

	private DocSelection docSelection;

	/**
	 * Starts as an empty array rather than null, so getParamExprNames can size its result without
	 * a null check.
	 */
	private String[] impactedParamExprNames = new String[0];

	public SetParamExprContentOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext, String name, String newContent) {
		// Without a DocSelection, needFocus reports false.
		this(dsqlMapServices, undoContext, name, newContent, null);
	}

	public SetParamExprContentOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext, String name, String newContent,
			DocSelection docSelection) {
		super(dsqlMapServices, undoContext, LABEL);

		paramExprDef = dsqlMapServices.getDsqlMap()
				.getParameterizedExprDefinition(name);
		// The old content is taken at construction, not in execute, so undo restores the text the
		// definition had when the operation was built.
		oldContent = paramExprDef.getContent();
		this.newContent = newContent;
		this.docSelection = docSelection;
	}

	@Override
	protected ParamExprHolders.HoldersProvider getHoldersProvider() {
		return HoldersProviders.getParamExprCallRefHoldersProvider();
	}

	/**
	 * Collects the expressions that hold references to this one; stays empty when none do.
	 */
	protected void setupImpactedParamExprNames(String name) {
		// The field is replaced only when the expression is referenced; otherwise it keeps its
		// current value.
		if (getDsqlMapServices().getDsqlParameterizedExpressions()
				.isReferencedByParamExprs(name, true)) {
			Set<String> paramExprHolderNames = getDsqlMapServices()
					.getDsqlParameterizedExpressions().getParamExprHolderKeys(
							name, true);
			impactedParamExprNames = paramExprHolderNames
					.toArray(new String[paramExprHolderNames.size()]);
		}
	}

	public String getParamExprName(OperationEventType eventType) {
		return paramExprDef.getName();
	}

	@Override
	public boolean isFieldUpdated(ParameterizedExprOperation.ParamExprField field,
			OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.CONTENT) {
			return true;
		}
		return false;
	}

	@Override
	public String getOldValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.CONTENT) {
			// Example: with old a+1 and new a+2, a done or redone event reports old a+1 and new
			// a+2; an undone event swaps the two.
			return eventType.isDoneOrRedone() ? oldContent : newContent;
		}
		return super.getOldValue(field, eventType);
	}

	@Override
	public String getNewValue(ParameterizedExprOperation.ParamExprField field, OperationEventType eventType) {
		if (field == ParameterizedExprOperation.ParamExprField.CONTENT) {
			return eventType.isDoneOrRedone() ? newContent : oldContent;
		}
		return super.getNewValue(field, eventType);
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		// References are gathered while the definition still holds its previous content.
		setupHolders(paramExprDef.getName(), getDsqlMapServices());
		setupImpactedParamExprNames(paramExprDef.getName());

		setParamExprContent(newContent);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		setParamExprContent(newContent);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		setParamExprContent(oldContent);
		return Status.OK_STATUS;
	}

	protected String getParamExprContent() {
		return paramExprDef.getContent();
	}

	/**
	 * Execute, redo and undo all write content through this method.
	 */
	protected void setParamExprContent(String content) {
		paramExprDef.setContent(content);
	}

	@Override
	public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
		return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
	}

	@Override
	public boolean needRefresh(OperationEventType eventType) {
		return eventType.isUndoneOrRedone();
	}

	@Override
	public boolean needFocus(OperationEventType eventType) {
		// Focus is requested only when the caller passed a DocSelection to the constructor.
		if (docSelection != null) {
			return true;
		}
		return false;
	}

	@Override
	public DocSelection getFocusSelection(OperationEventType eventType) {
		return docSelection;
	}

	@Override
	public String getFocusParamExpr(OperationEventType eventType) {
		return paramExprDef.getName();
	}

	@Override
	public boolean isMultiParamExprs(OperationEventType eventType) {
		if (impactedParamExprNames != null
				&& impactedParamExprNames.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String[] getParamExprNames(OperationEventType eventType) {
		// The one-argument form always takes the UPDATE_PARAM_EXPR branch, so its result includes
		// the referencing expressions.
		return getParamExprNames(eventType, DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);
	}

	@Override
	public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
		if (updateKind == DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR) {
			// Example: for expression e referenced by [a, b], the result has length 3 and reads
			// [e, a, b]; with no references it is just [e].
			String[] result = new String[impactedParamExprNames.length + 1];

			result[0] = paramExprDef.getName();
			System.arraycopy(impactedParamExprNames, 0, result, 1, impactedParamExprNames.length);

			return result;
		} else {
			return super.getParamExprNames(eventType, updateKind);
		}
	}

}
