/*
 * Brings a map's streaming configuration back in line with its inputs before saving. The
 * configuration's holder id is resolved to an element, then to that element's first direct input
 * context, and the context's root becomes the config's source id if it is a valid streamed input.
 * Otherwise the user is asked whether to drop the configuration. The returned status tells the
 * caller whether to save and whether to refresh.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;

public class DsqlStreamingUtils {

    public static enum StreamingConfigUpdateStatus {
        NONE,
        UPDATED,
        DELETED,
        CANCELED;

        /**
         * False only for CANCELED, when the user refused to drop an unresolvable configuration.
         */
        public boolean save() {
            return this != CANCELED;
        }

        /**
         * True only for DELETED, the one case where the map's streaming configuration was removed
         * and the user confirmed it.
         */
        public boolean refresh() {
            return this == DELETED;
        }
    }

    public static StreamingConfigUpdateStatus updateStreamingConfig(
            DSQLMap dsqlMap,
            DsqlMapEditorApi editor) {
        // No configuration leads straight to NONE.
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        if (streamingConfig != null) {
            if (streamingConfig.getHolderId() != null) {
                String holderId = streamingConfig.getHolderId();

                // try to recover the input of the map element which
                // is the source of the streamed data
                DSQLMapElem holder = editor.getDsqlMapIdResolver().get(holderId);
                InputDsqlMapContext holderInputContext = editor.getDsqlMapContext().getFirstDirectContext(holder);
                if (holderInputContext != null) {
                    DSQLMapElem fromElem =
                            holderInputContext.getContextRootElem();
                    if (fromElem != null && isValidStreamedInputElement(fromElem, editor)) {
                        streamingConfig.setFromId(fromElem.getId());
                        return StreamingConfigUpdateStatus.UPDATED;
                    }
                }

                // data input could not be recovered, the streaming
                // configuration is reset if the user confirms
                String title = Messages.getMessage("DsqlStreaming.saveIssue.title");
                String message = Messages.getMessage("DsqlStreaming.saveIssue.message");

                // Opens a modal dialog on the active shell, so this must run on the SWT UI thread.
                int result = MessageDialog.open(
                        MessageDialog.WARNING,
                        Display.getDefault().getActiveShell(),
                        title,
                        message,
                        MessageDialog.NONE,
                        new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL });

                // Dialog.OK is 0, the index of the first button, OK; Cancel or closing the dialog
                // gives CANCELED.
                if (result == Dialog.OK) {
                    dsqlMap.setStreamingConfig(null);
                    return StreamingConfigUpdateStatus.DELETED;
                } else {
                    return StreamingConfigUpdateStatus.CANCELED;
                }
            } else {
                // A configuration without a holder id is removed silently, and NONE is still
                // returned, so no refresh is requested.
                dsqlMap.setStreamingConfig(null);
            }
        }
        return StreamingConfigUpdateStatus.NONE;
    }

    /**
     * Valid when the element is a root or an array of complex elements, and is also an input
     * element of the editor's map.
     */
    public static boolean isValidStreamedInputElement(
            DSQLMapElem inputMapElem,
            DsqlMapApi dsqlMapApi) {
        return (DSQLMapModelUtils.isRoot(inputMapElem)
                || DSQLMapModelUtils.isArrayOfComplex(inputMapElem,
                        dsqlMapApi.getDsqlMapIdResolver()))
                && DSQLMapModelUtils.isInputElementOfMap(dsqlMapApi.getDsqlMap(),
                        inputMapElem);
    }
}
