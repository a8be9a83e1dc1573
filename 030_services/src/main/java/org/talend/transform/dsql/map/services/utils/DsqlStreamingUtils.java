/*
 * Re-points a map's streaming configuration at the input element that currently feeds its holder,
 * and reports the outcome as a status. updateStreamingConfig resolves the holder id through the
 * editor's id resolver and takes the first direct input context of that holder. It accepts that
 * context's root element only if isValidStreamedInputElement approves it. Otherwise a warning
 * dialog lets the user drop the configuration or cancel, and the status's save and refresh methods
 * then tell the caller how to proceed.
 */
package org.talend.transform.dsql.map.services.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;

public class DsqlStreamingUtils {
    public enum StreamingConfigUpdateStatus {
        NONE,
        UPDATED,
        DELETED,
        CANCELED;

        /**
         * NONE, UPDATED and DELETED all allow the save to continue; only CANCELED stops it.
         */
        public boolean save() {
            if (this != CANCELED) {
                return true;
            }
            return false;
        }

        /**
         * Only DELETED asks for a refresh, since that is the one case where the configuration was
         * removed from the map.
         */
        public boolean refresh() {
            if (this == DELETED) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns NONE both when there is no configuration and when a configuration without a holder
     * id is silently dropped. It mutates dsqlMap and may open a modal SWT dialog.
     */
    public static StreamingConfigUpdateStatus updateStreamingConfig(DSQLMap dsqlMap, DsqlMapServices editor) {
        DSQLStreamingConfig streamingConfig = dsqlMap.getStreamingConfig();
        if (streamingConfig != null) {
            if (streamingConfig.getHolderId() != null) {
                String holderId = streamingConfig.getHolderId();
                DSQLMapElem holder = editor.getDsqlMapIdResolver().get(holderId);
                InputDsqlMapContext holderInputContext = editor.getDsqlMapContext().getFirstDirectContext(holder);
                if (holderInputContext != null) {
                    DSQLMapElem fromElem = holderInputContext.getContextRootElem();
                    if (fromElem != null && isValidStreamedInputElement(fromElem, editor)) {
                        // The holder's current context root overwrites any earlier fromId.
                        streamingConfig.setFromId(fromElem.getId());
                        return StreamingConfigUpdateStatus.UPDATED;
                    }
                }
                //Ask to delete the streaming config or cancel the save
                String title = Messages.getMessage("DsqlStreaming.saveIssue.title");

                String message = Messages.getMessage("DsqlStreaming.saveIssue.message");
                // OK is button index 0 and Cancel is index 1, so any result other than 0 keeps the
                // configuration and yields CANCELED.
                int result = MessageDialog.open(MessageDialog.WARNING, Display.getDefault().getActiveShell(), title, message,
                        SWT.NONE, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
                if (result == 0) {
                    dsqlMap.setStreamingConfig(null);
                    return StreamingConfigUpdateStatus.DELETED;
                }
                return StreamingConfigUpdateStatus.CANCELED;
            } else {
                //No streaming config should be defined since there is no holder id
                dsqlMap.setStreamingConfig(null);
            }
        }
        return StreamingConfigUpdateStatus.NONE;
    }

    /**
     * The element must be either a root or an array of complex elements, and it must also belong
     * to the map's inputs.
     */
    public static boolean isValidStreamedInputElement(DSQLMapElem inputMapElem, DsqlMapServices dsqlMapServices) {
        if ((DSQLMapModelUtils.isRoot(inputMapElem)
                || DSQLMapModelUtils.isArrayOfComplex(inputMapElem, dsqlMapServices.getDsqlMapIdResolver()))
                && DSQLMapModelUtils.isInputElementOfMap(dsqlMapServices.getDsqlMap(), inputMapElem)) {
            return true;
        }
        return false;
    }
}
