/*
 * Applies a text edit, given as start offset, length to replace and new text, to the content of
 * one parameterized expression definition as an undoable operation. The constructor resolves the
 * definition by name in the DSQL map, passes the edit to the base setup, and uses ParamExprHolders
 * to collect the map elements that call this expression. These holders later answer the
 * map-element queries. Execute and redo splice newText into the current content. Undo splices
 * replacedText back in, or resets the content to null. Only CONTENT reports as updated, and the
 * old and new field value getters throw instead of returning values.
 */
package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.operations.AbstractModifyTextOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationException;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * DSQL parameterized expression modify text operation.
 *
 */
public class ModifyParamExprContentOperation extends AbstractModifyTextOperation implements ParameterizedExprOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.modifyParamExprContent"); //$NON-NLS-1$

    private ParamExprHolders paramExprHolders;

    private DSQLParamExprDefinition paramExprDef;

    /**
     * Constructor.
     * 
     * @param dsqlMapServices - the DSQL Map services entry point.
     * @param undoContext - the undo context.
     * @param name - the name of the parameterized expression to modify.
     * @param start - the start offset of text modification.
     * @param replaceLength - the length of text to replace.
     * @param newText - the text to insert.
     */
    public ModifyParamExprContentOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String name, int start,
            int replaceLength, String newText) {
        super(dsqlMapServices, undoContext, LABEL, null, start, replaceLength, newText);
        // The definition object is kept, so every later step edits it directly instead of looking
        // the name up again.
        this.paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name);
        // getInitialContent dereferences paramExprDef, so any base-class call to it needs the
        // assignment above to have run first.
        setup(start, replaceLength, newText);
        setupHolders(name, dsqlMapServices);
    }

    //
    // AbstractModifyTextOperation
    //

    protected ParamExprHolders.HoldersProvider getHoldersProvider() {
        // Same call-reference lookup as HoldersProviders.getParamExprCallRefHoldersProvider, built
        // inline.
        return new ParamExprHolders.HoldersProvider() {
            @Override
            public Collection<DSQLMapElem> getHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
                return dsqlMapServices.getDsqlParameterizedExpressions().getParamExprCallRefHolders(paramExprName, true);
            }
        };
    }

    protected void setupHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
        // A fresh ParamExprHolders is built on each call, so calling again replaces the earlier
        // holders instead of merging with them.
        this.paramExprHolders = new ParamExprHolders(getHoldersProvider());
        this.paramExprHolders.setup(paramExprName, dsqlMapServices);
    }

    @Override
    protected String getInitialContent() {
        return getParamExprContent();
    }

    @Override
    public Object getTextHolder(OperationEventType eventType) {
        // The text holder is the definition itself.
        return this.paramExprDef;
    }

    //
    // ParameterizedExprOperation
    //

    @Override
    public String getParamExprName(OperationEventType eventType) {
        return this.paramExprDef.getName();
    }

    @Override
    public boolean isFieldUpdated(ParamExprField field, OperationEventType eventType) {
        // NAME, DESCRIPTION, PARAMETERS and NONE all report false.
        if (field == ParamExprField.CONTENT) {
            return true;
        }
        return false;
    }

    @Override
    public String getOldValue(ParamExprField field, OperationEventType eventType) {
        // Throws for every field, CONTENT included; the content change is only available as
        // offset, length and text.
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetOldValue", //$NON-NLS-1$
                field, getLabel()));
    }

    @Override
    public String getNewValue(ParamExprField field, OperationEventType eventType) {
        throw new DsqlOperationException(Messages.getMessage("DsqlParamExprOperations.cannotGetNewValue", //$NON-NLS-1$
                field, getLabel()));
    }

    //
    // IUndoableOperation
    //

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Example: content "abc", start 1, replaceLength 1, newText "XY" gives "aXYc".
        String content = getParamExprContent();
        // With no content there is nothing to splice into, so newText becomes the whole content.
        if (content == null) {
            content = newText;
        } else {
            content = DocTextUtils.replace(content, start, replaceLength, newText);
        }
        setParamExprContent(content);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Same splice as execute, applied to the content as undo left it.
        String content = getParamExprContent();
        if (content == null) {
            content = newText;
        } else {
            content = DocTextUtils.replace(content, start, replaceLength, newText);
        }
        setParamExprContent(content);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        String content = getParamExprContent();
        // A null replacedText means undo sets the content back to null instead of splicing.
        if (replacedText == null) {
            content = null;
        } else {
            // The length is newText.length(), not replaceLength, because after execute the range
            // at start holds newText. Continuing the example, "XY" (length 2) at 1 is replaced by
            // "b", giving back "abc".
            content = DocTextUtils.replace(content, start, newText.length(), replacedText);
        }
        setParamExprContent(content);
        return Status.OK_STATUS;
    }

    protected String getParamExprContent() {
        return this.paramExprDef.getContent();
    }

    protected void setParamExprContent(String content) {
        this.paramExprDef.setContent(content);
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // The same kind is reported for execute, undo and redo.
        return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
    }

    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return eventType.isUndoneOrRedone();
    }

    @Override
    public boolean isMultiParamExprs(OperationEventType eventType) {
        // Only the one expression from getParamExprName is involved.
        return false;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType) {
        // No extra names are reported; the edited expression is named through getParamExprName.
        return NO_PARAM_EXPR_NAMES;
    }

    @Override
    public String[] getParamExprNames(OperationEventType eventType, DsqlOperationUpdatePolicy.UpdateKind updateKind) {
        return NO_PARAM_EXPR_NAMES;
    }

    @Override
    public boolean hasDSQLMapElem(OperationEventType eventType) {
        // The holders were computed once in the constructor and are not recomputed on undo or
        // redo.
        return this.paramExprHolders.hasCommonAncestor();
    }

    @Override
    public DSQLMapElem getDSQLMapElem(OperationEventType eventType) {
        return this.paramExprHolders.getCommonAncestor();
    }

    @Override
    public boolean isMultiDsqlMapElem(OperationEventType eventType) {
        // True only with more than one holder.
        return this.paramExprHolders.hasMultiHolders();
    }

    @Override
    public List<DSQLMapElem> getMapElements(OperationEventType eventType) {
        // Null when the provider found no holders, since ParamExprHolders.setup then leaves the
        // list unset.
        return this.paramExprHolders.getHolders();
    }

}
