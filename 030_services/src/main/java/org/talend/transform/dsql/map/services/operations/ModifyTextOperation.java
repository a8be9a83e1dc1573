/*
 * Declares a text-editing DSQL operation that names its text holder, edit kind and caret offsets,
 * and may belong to a parent composite operation.
 */
package org.talend.transform.dsql.map.services.operations;

public interface ModifyTextOperation extends DsqlOperation {

    Object getTextHolder(OperationEventType eventType);

    Kind getKind();

    int getStartCaretOffset();

    int getEndCaretOffset();

    void setParentCompoOp(CompositeDsqlOperation compoOp);

    CompositeDsqlOperation getParentCompoOp();

    enum Kind {
        APPEND,
        DELETE,
        OTHER
    }

}
