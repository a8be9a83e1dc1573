/*
 * Runs the editor's update pipeline for a DSQL map. Each change passes through fragments, then
 * contexts, then mappings, and ends with fragment-error status conversion. Each stage is started
 * from the completion callback of the stage before it, not when a method returns. Every event a
 * stage reports goes to the registered listeners before the next stage is chained. Single-element
 * updates may be deferred through a PostExecutorService keyed by element. Deletes clear paths
 * first, then run fragments, contexts and mappings in that order, over collaborators fetched once
 * from the DsqlMapApi at construction.
 */
package org.talend.transform.dsql.map.editor.content;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.common.utils.PostExecutorService;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.mapping.DsqlMapping;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlMapEditorContentUpdaterImpl implements DsqlMapEditorContentUpdater {
    /**
     * Kept so updateMapping can fetch the map it converts errors for, since that method is not
     * passed one; dispose sets it to null.
     */
    private DsqlMapApi dsqlMapApi;

    private DsqlMapElemPaths mapElemPaths;
    private DsqlFragments fragments;
    private DsqlMapContext context;
    private DsqlMapping mapping;
    private PostExecutorService postExecutorService;

    /**
     * Receives every pipeline event. Eclipse's ListenerList does not add the same listener twice.
     */
    private ListenerList<org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener> notificationListeners = new ListenerList<>();

    public DsqlMapEditorContentUpdaterImpl(DsqlMapApi dsqlMapApi) {
        this(dsqlMapApi, false);
    }

    /**
     * With noDelay true no executor is created, so every single-element update runs at once on the
     * calling thread.
     */
    public DsqlMapEditorContentUpdaterImpl(DsqlMapApi dsqlMapApi, boolean noDelay) {
        this.dsqlMapApi = dsqlMapApi;

        mapElemPaths = dsqlMapApi.getDsqlMapElemPaths();
        fragments = dsqlMapApi.getDsqlFragments();
        context = dsqlMapApi.getDsqlMapContext();
        mapping = dsqlMapApi.getDsqlMapping();

        if (!noDelay) {
            postExecutorService = new PostExecutorService(500);
        }
    }

    @Override
    public boolean isFree() {
        // The updater counts as busy while deferred work is pending in the executor or while the
        // fragment or context job is running.
        if (postExecutorService != null) {
            if (!postExecutorService.isFree()) {
                return false;
            }
        }
        if (!fragments.isJobFree() || !context.isJobFree()) {
            return false;
        }

        return true;
    }

    @Override
    public void clear() {
        // Each model is cleared, and only then is one CLEAR_ALL event sent, so listeners see the
        // empty state.
        fragments.clear();
        context.clear();
        mapping.clear();

        notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CLEAR_ALL_EVENT));
    }

    @Override
    public void update(DSQLMap dsqlMap) {
        // Paths are rebuilt for the whole map in every case. A map with no output element gets
        // only this reset, and no fragment, context or mapping generation.
        mapElemPaths.reset(dsqlMap);

        if (dsqlMap.getOutputMapElem() != null) {
            generateAllFragments(dsqlMap);
        }
    }

    protected void generateAllFragments(DSQLMap dsqlMap) {
        fragments.generateAllFragments(dsqlMap, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // Only FRAGMENTS_GENERATED moves the pipeline to contexts; any other event is
                // forwarded and nothing else happens.
                if (event.getType() == DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT) {
                    generateAllContexts(dsqlMap);
                }
            }
        });
    }

    protected void generateAllContexts(DSQLMap dsqlMap) {
        context.generateAllDsqlMapContexts(dsqlMap, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // Mappings start only after all contexts report CONTEXTS_GENERATED.
                if (event.getType() == DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT) {
                    generateAllMappings(dsqlMap);
                }
            }
        });
    }

    protected void generateAllMappings(DSQLMap dsqlMap) {
        mapping.generateAllMappings(dsqlMap, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // Fragment errors become status last, after mappings, so the conversion sees the
                // outcome of every earlier stage.
                if (event.getType() == DsqlMapUpdateNotifications.MAPPINGS_GENERATED_EVENT) {
                    convertAllFragErrorsToStatus(dsqlMap);
                }
            }
        });
    }

    protected void convertAllFragErrorsToStatus(DSQLMap dsqlMap) {
        fragments.convertAllFragErrorsToStatus(dsqlMap, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
            }
        });
    }

    @Override
    public void update(ContentUpdateContext updateContext) {
        // Multi-element updates always run at once, with no executor and no needToUpdate check.
        // The single-element path honours forceUpdate and withoutDelay.
        if (updateContext.isMultiDsqlMapElem()) {
            update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(), updateContext.getMapElements(), updateContext);
        } else {
            update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(),
                    updateContext.forceUpdate(), updateContext.withoutDelay(),
                    updateContext);
        }
    }

    @Override
    public void update(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElements, ContentUpdateContext updateContext) {
        // Clear all previous tree item fragment model
        for (DSQLMapElem mapElement : mapElements) {
            fragments.clearFragmentModel(mapElement);
        }

        // Models for the whole list are cleared up front, before any regeneration begins.
        updateFragments(dsqlMap, mapElem, mapElements, updateContext);
    }

    protected void updateFragments(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElements, ContentUpdateContext updateContext) {
        fragments.updateFragmentModels(dsqlMap, mapElem, mapElements, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // After fragments are regenerated for the list, the context stage runs for mapElem
                // alone and not for each listed element.
                if (event.getType() == DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT) {
                    updateContext(mapElem, updateContext);
                }
            }
        });
    }

    @Override
    public void update(DSQLMap dsqlMap, DSQLMapElem mapElem, boolean forceUpdate, boolean withoutDelay, ContentUpdateContext updateContext) {
        // forceUpdate skips the needToUpdateFragmentModel check. Otherwise an unchanged element
        // produces an UPDATE_NO_CHANGE event, but only when it or a descendant carries a fragment.
        // Without fragments, no event is sent at all.
        if (forceUpdate || fragments.needToUpdateFragmentModel(mapElem)) {
            updateFragment(dsqlMap, mapElem, withoutDelay, updateContext);
        } else {
            if (DSQLMapModelUtils.hasFragment(mapElem)
                    || DSQLMapModelUtils.hasChildrenWithFragment(mapElem, true)) {
                notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
            }
        }
    }

    protected void updateFragment(DSQLMap dsqlMap, DSQLMapElem mapElem, boolean withoutDelay, ContentUpdateContext updateContext) {
        // Deferred runs are posted with mapElem as the key and run on the executor's schedule.
        // Listeners then get events later, not during this call.
        if (withoutDelay || postExecutorService == null) {
            updateFragment(dsqlMap, mapElem, updateContext);
        } else {
            postExecutorService.execute(mapElem, new Runnable() {

                @Override
                public void run() {
                    updateFragment(dsqlMap, mapElem, updateContext);
                }
            });
        }
    }

    protected void updateFragment(DSQLMap dsqlMap, DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        // Clear mapElement fragment model
        fragments.clearFragmentModel(mapElem);

        fragments.updateFragmentModel(dsqlMap, mapElem, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                switch (event.getType()) {
                case DsqlMapUpdateNotifications.FRAGMENT_GEN_OK_EVENT:
                    updateContext(mapElem, updateContext);
                    break;
                // On failure a leaf element skips contexts and goes straight to mapping. An
                // element with children skips both contexts and mappings and only has the fragment
                // errors of the whole map turned into status.
                case DsqlMapUpdateNotifications.FRAGMENT_GEN_FAILED_EVENT:
                    if (!DSQLMapModelUtils.hasChildren(mapElem)) {
                        updateMapping(mapElem, updateContext);
                    } else {
                        convertAllFragErrorsToStatus(dsqlMap);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    protected void updateContext(DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        context.updateDsqlMapContext(mapElem, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                switch (event.getType()) {
                // A failed context does not stop the pipeline; mapping runs after either outcome.
                case DsqlMapUpdateNotifications.CONTEXT_GEN_OK_EVENT:
                case DsqlMapUpdateNotifications.CONTEXT_GEN_FAILED_EVENT:
                    updateMapping(mapElem, updateContext);
                    break;
                default:
                    break;
                }
            }
        });
    }

    protected void updateMapping(DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        mapping.updateMapping(mapElem, updateContext, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                switch (event.getType()) {
                case DsqlMapUpdateNotifications.MAPPING_GEN_OK_EVENT:
                case DsqlMapUpdateNotifications.MAPPING_GEN_FAILED_EVENT:
                    // Mapping success and failure both end in error conversion. The map is the one
                    // the API currently holds, since only the element is passed in.
                    convertAllFragErrorsToStatus(dsqlMapApi.getDsqlMap());
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void delete(DSQLMapElem mapElem) {
        // Clear mapElement path
        mapElemPaths.clear(mapElem);

        fragments.deleteFragments(mapElem, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // Any event from fragment deletion, whatever its type, moves on to context
                // deletion; there is no event-type check here.
                deleteContexts(mapElem);
            }
        });
    }

    protected void deleteContexts(DSQLMapElem mapElem) {
        context.deleteContexts(mapElem, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // Mapping deletion follows any context-deletion event.
                deleteMapping(mapElem);
            }
        });
    }

    protected void deleteMapping(DSQLMapElem mapElem) {
        mapping.deleteMapping(mapElem, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
            }
        });
    }

    @Override
    public void delete(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        // Clear mapElement path
        for (DSQLMapElem elem : mapElements) {
            mapElemPaths.clear(elem);
        }

        fragments.deleteFragments(mapElem, mapElements, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteContexts(mapElem, mapElements);
            }
        });
    }

    protected void deleteContexts(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        context.deleteContexts(mapElem, mapElements, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteMapping(mapElem, mapElements);
            }
        });
    }

    protected void deleteMapping(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        mapping.deleteMapping(mapElem, mapElements, new DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
            }
        });
    }

    @Override
    public void addNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // A null listener is ignored rather than stored, so notification never calls a null entry.
        if (listener == null) {
            return;
        }
        this.notificationListeners.add(listener);
    }

    @Override
    public void removeNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        if (listener == null) {
            return;
        }
        this.notificationListeners.remove(listener);
    }

    private void notifyNotificationListeners(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent event) {
        // Listeners run in turn on whatever thread delivered the stage event, which may be the
        // executor's thread for deferred updates.
        notificationListeners.forEach(l -> l.onDsqlMapUpdateNotificationEvent(event));
    }

    @Override
    public void dispose() {
        // Listeners are dropped first so nothing hears events from work the executor still holds
        // while it is disposed. The collaborator fields are left as they are.
        if (notificationListeners != null) {
            notificationListeners.clear();
        }
        if (postExecutorService != null) {
            postExecutorService.dispose();
        }

        dsqlMapApi = null;
    }
}
