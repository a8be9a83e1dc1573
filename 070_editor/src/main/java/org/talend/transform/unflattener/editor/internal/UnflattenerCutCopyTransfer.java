package org.talend.transform.unflattener.editor.internal;

import org.eclipse.jface.util.LocalSelectionTransfer;

/**
 * The cut or copied nodes of the unflattening model editor: a selection kept in this process, under
 * a transfer type of its own, so that a drag and drop does not replace it.
 */
public class UnflattenerCutCopyTransfer extends LocalSelectionTransfer {

    private static final String TYPE_NAME = "unflattener-cut-copy-transfer-format" //$NON-NLS-1$
            + Long.valueOf(System.currentTimeMillis()).toString();

    private static final int TYPEID = registerType(TYPE_NAME);

    private static final UnflattenerCutCopyTransfer INSTANCE = new UnflattenerCutCopyTransfer();

    protected UnflattenerCutCopyTransfer() {
    }

    public static UnflattenerCutCopyTransfer getTransfer() {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPEID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }
}
