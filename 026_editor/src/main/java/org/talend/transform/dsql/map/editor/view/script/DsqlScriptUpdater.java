/*
 * Keeps a DSQL script view in step with its map. A notification listener reacts to map update
 * events either by asking the view to refresh or by setting an error status. update schedules
 * script generation on an executor, and its callbacks write the new script, the status and a
 * follow-up event back through that same listener. When fragment or mapping generation fails while
 * the view reports the map as synchronized, a depth-first walk of the output map element tree
 * finds the first element whose fragment has errors and builds the error tooltip from its path and
 * messages.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenException;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.dsqlgen.IDsqlMapInfoProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.view.script.DsqlScriptGenExecutor.DsqlScriptGenInput;
import org.talend.transform.dsql.map.editor.view.script.DsqlScriptGenExecutor.DsqlScriptGenOutput;
import org.talend.transform.dsql.map.editor.view.script.DsqlScriptViewInfo.DsqlScriptStatus;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor.DsqlJobExecutorAdapter;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;

public class DsqlScriptUpdater {

    /**
     * Created once from the view's script generation config; clear and dispose simply forward to
     * it.
     */
    private DsqlScriptGenExecutor dsqlScriptGenExecutor;

    private DsqlScriptView dsqlScriptView;

    private DsqlMapUpdateNotificationListener listener;

    /**
     * Held here as well as in the executor because the error walk calls getIdentifyingPath on it;
     * it stays null until setDsqlMapInfoProvider runs, so that call must come before a failure
     * event reaches a synchronized view.
     */
    private IDsqlMapInfoProvider mapInfoProvider;

    /**
     * The view is dereferenced here to read its generation config, so it must be non-null at
     * construction.
     */
    public DsqlScriptUpdater(DsqlScriptView dsqlScriptView) {
        this.dsqlScriptView = dsqlScriptView;
        listener = initListener();
        this.dsqlScriptGenExecutor = new DsqlScriptGenExecutor(
                dsqlScriptView.getScriptGenConfig());
    }

    /**
     * The same provider goes to the executor for generation and to this object for building error
     * paths.
     */
    public void setDsqlMapInfoProvider(IDsqlMapInfoProvider mapInfoProvider) {
        this.dsqlScriptGenExecutor.setDsqlMapInfoProvider(mapInfoProvider);
        this.mapInfoProvider = mapInfoProvider;
    }

    /**
     * Returns the single listener built in the constructor; update's job callbacks also call this
     * instance directly to announce generation results.
     */
    public DsqlMapUpdateNotificationListener getDsqlMapEditorNotificationListener() {
        return listener;
    }

    private DsqlMapUpdateNotificationListener initListener() {
        return new DsqlMapUpdateNotificationListener() {
            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                // SCRIPT_GEN_OK_EVENT and SCRIPT_GEN_FAILED_EVENT, which update's callbacks send
                // back into this listener, fall through to default and are ignored, so announcing
                // a result never triggers another view update from here.
                switch (event.getType()) {
                case DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT:
                case DsqlMapUpdateNotifications.CLEAR_ALL_EVENT:
                    dsqlScriptView.update();
                    break;
                case DsqlMapUpdateNotifications.MAPPINGS_GENERATED_EVENT:
                case DsqlMapUpdateNotifications.MAPPING_GEN_OK_EVENT:
                case DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT:
                    dsqlScriptView.update();
                    break;
                case DsqlMapUpdateNotifications.FRAGMENT_GEN_FAILED_EVENT:
                case DsqlMapUpdateNotifications.MAPPING_GEN_FAILED_EVENT:
                    // not synchronized: regenerate the script instead of reporting errors
                    if (!dsqlScriptView.isDsqlMapSynchronized()) {
                        dsqlScriptView.update();
                        break;
                    }
                    
                    // A null result means the walk found no element with fragment errors, which
                    // selects the generic failure message below.
                    DsqlScriptErrorInfo errorInfo = getDsqlScriptErrorInfo();
                    String errorMsg = null;
                    if (errorInfo != null) {
                        errorMsg = Messages.getMessage(
                                "DsqlScriptView.scriptOutdated.tooltip.error",
                                errorInfo.getPath(),
                                errorInfo.getErrors());
                    } else {
                        errorMsg = Messages.getMessage(
                                "DsqlScriptView.scriptGenFailed");
                    }
                    
                    // Only the status and tooltip change here; the displayed script is left as it
                    // is.
                    dsqlScriptView.updateScriptStatus(
                            dsqlScriptView.getDsqlScriptStatusError(),
                            errorMsg);
                    break;
                default:
                    // ignored
                }
            }
        };
    }

    /**
     * Does nothing without a view. Otherwise it schedules generation keyed by the editor's current
     * map object. showError only controls the error popup: on failure the status, the fallback
     * script and the notification are applied either way.
     */
    public void update(final boolean showError) {
        if (dsqlScriptView == null) {
            return;
        }

        DsqlMapEditorApi editor = dsqlScriptView.getDsqlMapEditorApi();
        this.dsqlScriptGenExecutor.schedule(editor.getDsqlMap(),
                new DsqlScriptGenInput(editor.getDsqlMap()),
                new DsqlJobExecutorAdapter<DsqlScriptGenInput, DsqlScriptGenOutput, DsqlScriptJobException>() {

            @Override
            public void onDsqlJobFailed(Object key, DsqlScriptGenInput input, final DsqlScriptJobException e) {
                // show error if requested
                if (showError) {
                    // The popup is posted with asyncExec so that showError runs on the SWT display
                    // thread rather than on the thread that delivers this callback.
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            dsqlScriptView.showError(e);
                        }
                    });
                }
                
                // use last generated script as current script if there is no current
                // script
                if (!dsqlScriptView.hasDsqlScript()) {
                    dsqlScriptView.setLastGeneratedScriptToScriptView();
                }
                
                // update script status
                dsqlScriptView.updateScriptStatus(dsqlScriptView.getDsqlScriptStatusError(),
                        getScriptStatusTooltip(e));
                
                // send notification
                listener.onDsqlMapUpdateNotificationEvent(
                        DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.SCRIPT_GEN_FAILED_EVENT));
            }

            @Override
            public void onDsqlJobDone(Object key, DsqlScriptGenOutput output) {
                // The same generated script is both shown and stored as the last one, so a later
                // failure can fall back to it through setLastGeneratedScriptToScriptView.
                GeneratedScript generatedScript = output.getGeneratedScript();
                
                // set new script to editor and save it as last script
                dsqlScriptView.setGeneratedScript(generatedScript);
                dsqlScriptView.setLastGeneratedScript(generatedScript);
                
                // update script status
                dsqlScriptView.updateScriptStatus(DsqlScriptStatus.UP_TO_DATE,
                        DsqlScriptView.SCRIPT_UPDATED);
                
                // send a notification
                listener.onDsqlMapUpdateNotificationEvent(
                        DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.SCRIPT_GEN_OK_EVENT));
            }
        });
    }

    /**
     * Builds the failure tooltip. When the job failed with a DsqlScriptGenException, the tooltip
     * is its message, with the root cause's message appended in parentheses when the two differ
     * after trimming. For example, "Invalid expression" caused by "Unknown field x" gives "Invalid
     * expression (Unknown field x)", but a cause reading " Invalid expression " adds nothing. Any
     * other cause falls back to the job exception's own message.
     */
    private String getScriptStatusTooltip(final DsqlScriptJobException e) {
        if (e.getCause() instanceof DsqlScriptGenException) {
            DsqlScriptGenException genException = (DsqlScriptGenException) e.getCause();
            StringBuilder buf = new StringBuilder();
            String genError = genException.getMessage();
            buf.append(genError);
            if (genException.getCause() != null) {
                String originError = genException.getCause().getMessage();
                if (originError != null && genError != null && !originError.trim().equals(genError.trim())) {
                    buf.append(" (");
                    buf.append(originError);
                    buf.append(")");
                }
            }
            return buf.toString();
        } 
        
        return e.getMessage();
    }
    
    /**
     * Value pair of an element's identifying path and its joined fragment error text, used only to
     * fill the error tooltip message.
     */
    private static class DsqlScriptErrorInfo {
        private String path;
        private String errors;
        
        public DsqlScriptErrorInfo(String path, String errors) {
            this.path = path;
            this.errors = errors;
        }
        
        public String getPath() {
            return path;
        }
        
        public String getErrors() {
            return errors;
        }
    }
    
    /**
     * The walk starts at the output element of the view's current map and looks up fragments from
     * the editor.
     */
    private DsqlScriptErrorInfo getDsqlScriptErrorInfo() {
        return visitDsqlMapElem(dsqlScriptView.getDsqlMapEditorApi().getDsqlFragments(),
                dsqlScriptView.getCurrentDsqlMap().getOutputMapElem());
    }
    
    /**
     * Pre-order depth-first search: an element's own fragment errors are checked before its
     * children, and the first element found with errors ends the whole walk. Only the errors for
     * the fragment model's own type are consulted. Element types not listed in the switch have no
     * children to visit and yield null.
     */
    private DsqlScriptErrorInfo visitDsqlMapElem(DsqlFragments fragments, DSQLMapElem mapElem) {
        if (fragments.hasFragmentModel(mapElem)) {
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            FragmentType type = fragmentModel.getType();
            FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors(type);
            if (fragmentErrors != null && fragmentErrors.hasErrors()) {
                String path = mapInfoProvider.getIdentifyingPath(mapElem);
                String errors = fragmentErrors.getAllErrors();
                return new DsqlScriptErrorInfo(path, errors);
            }
        }
        
        // Arrays recurse into their single item and maps into their entries element; records,
        // choices and entries fan out through the helpers below.
        switch (mapElem.getElemType()) {
        case RECORD:
            return visitRecord(fragments, (DSQLMapRecord) mapElem);
        case ARRAY:
            return visitDsqlMapElem(fragments, ((DSQLMapArray) mapElem).getItem());
        case CHOICE:
            return visitChoice(fragments, (DSQLMapChoice) mapElem); 
        case MAP:
            return visitDsqlMapElem(fragments, ((DSQLMapMap) mapElem).getEntries());
        case MAP_ENTRY:
            return visitMapEntry(fragments, (DSQLMapMapEntry) mapElem);
        default:
            break;
        }
        
        return null;
    }
    
    /**
     * Visits fields in the order returned by getFieldsWithUnrolledSplits and returns at the first
     * error found; a record with no fields yields null.
     */
    private DsqlScriptErrorInfo visitRecord(DsqlFragments fragments, DSQLMapRecord record) {
        DsqlScriptErrorInfo errorInfo = null;
        for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
            errorInfo = visitDsqlMapElem(fragments, field);
            if (errorInfo != null) {
                return errorInfo;
            }
        }
        
        return errorInfo;
    }
    
    /**
     * Same first-error search as for records, over the choice's alternatives with splits unrolled.
     */
    private DsqlScriptErrorInfo visitChoice(DsqlFragments fragments, DSQLMapChoice choice) {
        DsqlScriptErrorInfo errorInfo = null;
        for (DSQLMapElem alternative : choice.getAlternativesWithUnrolledSplits()) {
            errorInfo = visitDsqlMapElem(fragments, alternative);
            if (errorInfo != null) {
                return errorInfo;
            }
        }

        return errorInfo;
    }

    /**
     * The key is checked before the value, so an error in the key hides any error in the value.
     */
    private DsqlScriptErrorInfo visitMapEntry(DsqlFragments fragments, DSQLMapMapEntry mapEntry) {
        DsqlScriptErrorInfo errorInfo = null;
        errorInfo = visitDsqlMapElem(fragments, mapEntry.getKey());
        if (errorInfo != null) {
            return errorInfo;
        }
        
        return visitDsqlMapElem(fragments, mapEntry.getValue());
    }
    
    /**
     * Clears the script generation executor.
     */
    public void clear() {
        // Delegates to the executor, whose clear presumably discards scheduled work, so a pending
        // generation may not report back to the view.
        dsqlScriptGenExecutor.clear();
    }

    /**
     * Only the executor is disposed; the listener and the view reference stay in place.
     */
    public void dispose() {
        dsqlScriptGenExecutor.dispose();
    }
}
