/*
 * Keeps the derived models of a DSQL map (parameterized expressions, fragments, contexts and
 * mappings, plus fragment error status) in step with the map by chaining calls to sub-services
 * through listener callbacks. Each step hands its sub-service a listener that forwards every event
 * to this updater's registered listeners and, on that step's completion event, starts the next
 * step. A full rebuild runs parameterized expressions, fragments, contexts, mappings and then
 * error conversion. A single-element update runs fragment, context, mapping and then error
 * conversion, and a delete runs fragments, contexts and then mappings. Fragment updates can be
 * delayed through a PostExecutorService unless the updater is built with no delay.
 */
package org.talend.transform.dsql.map.services.updates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.common.utils.PostExecutorService;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationEvent;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;

/**
 * Takes all its collaborators from one DsqlMapServices and fans out the events of every chain to a
 * single listener list, so callers only need to watch this object.
 */
public class DsqlMapContentUpdaterImpl implements DsqlMapContentUpdater {

    /**
     * Kept for dispose and for updateMapping, which reads the current map from it because that
     * method receives no map parameter.
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * This and the sub-service fields below are fetched once in the constructor, so a service
     * replaced later inside DsqlMapServices is not seen here.
     */
    private DsqlMapElemPaths mapElemPaths;

    private DsqlParameterizedExpressions parameterizedExpressions;

    private DsqlFragments fragments;

    private DsqlMapContext context;

    private DsqlMapping mapping;

    /**
     * Stays null when the updater is built with noDelay true, and every fragment update then runs
     * directly on the caller's thread.
     */
    private PostExecutorService postExecutorService;

    /**
     * Receives every event raised by every step of every chain, including intermediate ones, and
     * not only the final events.
     */
    private ListenerList<DsqlMapUpdateNotificationListener> notificationListeners = new ListenerList<>();

    /**
     * The default is the delayed mode, in which an executor is created.
     */
    public DsqlMapContentUpdaterImpl(DsqlMapServices dsqlMapServices) {
        this(dsqlMapServices, false);
    }

    /**
     * The sub-services must be available from dsqlMapServices before construction, because they
     * are read here and never fetched again.
     */
    public DsqlMapContentUpdaterImpl(DsqlMapServices dsqlMapServices, boolean noDelay) {
        this.dsqlMapServices = dsqlMapServices;
        mapElemPaths = dsqlMapServices.getDsqlMapElemPaths();
        parameterizedExpressions = dsqlMapServices.getDsqlParameterizedExpressions();
        fragments = dsqlMapServices.getDsqlFragments();
        context = dsqlMapServices.getDsqlMapContext();
        mapping = dsqlMapServices.getDsqlMapping();

        // The executor is created with 500 only in delayed mode; updateFragment checks it for null
        // before using it.
        if (noDelay == false) {
            postExecutorService = new PostExecutorService(500);
        }
    }

    /**
     * Reports busy as soon as the first busy part is found, checking pending delayed work and then
     * the jobs of the parameterized-expression, fragment and context services in that order; the
     * result is true only if all four checks pass.
     */
    @Override
    public boolean isFree() {
        if (postExecutorService != null && postExecutorService.isFree() == false) {
            return false;
        }
        if (parameterizedExpressions.isJobFree() == false) {
            return false;
        }
        if (fragments.isJobFree() == false) {
            return false;
        }
        if (context.isJobFree() == false) {
            return false;
        }
        return true;
    }

    /**
     * Clears fragments, contexts and mappings in that order and then emits one CLEAR_ALL_EVENT,
     * whatever was cleared.
     */
    @Override
    public void clear() {
        this.fragments.clear();
        this.context.clear();
        this.mapping.clear();
        this.notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CLEAR_ALL_EVENT));
    }

    /**
     * Paths are reset from the map first so every later step resolves elements against the current
     * structure. A map with an output element gets the full rebuild; without one only
     * parameterized expressions are regenerated, and a map with neither gets no work and emits no
     * event.
     */
    @Override
    public void update(DSQLMap dsqlMap) {
        mapElemPaths.reset(dsqlMap);
        if (dsqlMap.getOutputMapElem() != null) {
            this.generateAll(dsqlMap);
        } else if (dsqlMap.hasParameterizedExprDefinitions()) {
            this.generateOnlyParamExprs(dsqlMap);
        }
    }

    /**
     * Only forwards events, because without an output element the chain stops after the
     * parameterized expressions.
     */
    protected void generateOnlyParamExprs(DSQLMap dsqlMap) {
        parameterizedExpressions.generateAllParamExprModels(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
                // no fragment to generate when no outputMapElem
            }
        });
    }

    /**
     * When the map defines parameterized expressions, fragments wait for their models, since
     * fragment generation follows only after PARAM_EXPR_MODELS_GENERATED_EVENT; otherwise the
     * chain starts at fragments.
     */
    protected void generateAll(DSQLMap dsqlMap) {
        if (dsqlMap.hasParameterizedExprDefinitions()) {
            generateAllParamExprs(dsqlMap);
        } else {
            generateAllFragments(dsqlMap);
        }
    }

    /**
     * Every event is forwarded, but only PARAM_EXPR_MODELS_GENERATED_EVENT moves the chain on to
     * fragments.
     */
    protected void generateAllParamExprs(DSQLMap dsqlMap) {
        parameterizedExpressions.generateAllParamExprModels(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                if (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT) {
                    generateAllFragments(dsqlMap);
                }
            }
        });
    }

    /**
     * Only FRAGMENTS_GENERATED_EVENT moves the chain on to contexts.
     */
    protected void generateAllFragments(DSQLMap dsqlMap) {
        fragments.generateAllFragments(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                if (event.getType() == DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT) {
                    generateAllContexts(dsqlMap);
                }
            }
        });
    }

    /**
     * Only CONTEXTS_GENERATED_EVENT moves the chain on to mappings.
     */
    protected void generateAllContexts(DSQLMap dsqlMap) {
        context.generateAllDsqlMapContexts(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                if (event.getType() == DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT) {
                    generateAllMappings(dsqlMap);
                }
            }
        });
    }

    /**
     * Only MAPPINGS_GENERATED_EVENT moves the chain on to converting fragment errors into status.
     */
    protected void generateAllMappings(DSQLMap dsqlMap) {
        mapping.generateAllMappings(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                if (event.getType() == DsqlMapUpdateNotifications.MAPPINGS_GENERATED_EVENT) {
                    convertAllFragErrorsToStatus(dsqlMap);
                }
            }
        });
    }

    /**
     * This is the shared end of both the full rebuild and the single-element chains.
     */
    protected void convertAllFragErrorsToStatus(DSQLMap dsqlMap) {
        fragments.convertAllFragErrorsToStatus(dsqlMap, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                // last step called: no more need to propagate
            }
        });
    }

    /**
     * The model of the named expression is cleared before it is rebuilt. Both the OK and the
     * FAILED outcome go on to refresh the dependent elements, so elements that use a broken
     * expression are still regenerated and their errors are reported.
     */
    @Override
    public void updateParamExpr(final ContentUpdateContext updateContext) {
        DSQLMap dsqlMap = updateContext.getDsqlMap();
        String paramExprName = updateContext.getUpdatedParamExprName();

        parameterizedExpressions.clearParamExprModel(dsqlMap, paramExprName);

        parameterizedExpressions.updateParamExprModel(dsqlMap, paramExprName, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
                if (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_OK_EVENT || event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_FAILED_EVENT) {
                    // A multi-element context regenerates its listed elements; a single element is
                    // forced through even if its fragment looks current; with no element the
                    // listeners get UPDATE_NO_CHANGE_EVENT so that a waiting caller still sees the
                    // update end.
                    if (updateContext.isMultiDsqlMapElem()) {
                        update(updateContext.getDsqlMap(), updateContext.getBaseMapElem(), updateContext.getMapElements(),
                                updateContext);
                    } else if (updateContext.hasDSQLMapElem()) {
                        update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(), true,
                                updateContext.withoutDelay(), updateContext);
                    } else {
                        notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
                    }
                }
            }
        });
    }

    /**
     * Only names recorded under the UPDATE_PARAM_EXPR update kind are regenerated, and unlike
     * updateParamExpr no model is cleared first. Element refresh waits for the aggregate
     * PARAM_EXPR_MODELS_GENERATED_EVENT and not for per-expression events.
     */
    @Override
    public void updateParamExprs(final ContentUpdateContext updateContext) {
        String[] updatedParamExprNames = updateContext
                .getUpdatedParamExprNames(DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);

        parameterizedExpressions.updateParamExprModels(updateContext.getDsqlMap(), updatedParamExprNames,
                new DsqlMapUpdateNotificationListener() {

                    @Override
                    public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                        notifyNotificationListeners(event);
                        if (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT) {
                            if (updateContext.isMultiDsqlMapElem()) {
                                update(updateContext.getDsqlMap(), updateContext.getBaseMapElem(),
                                        updateContext.getMapElements(), updateContext);
                            } else if (updateContext.hasDSQLMapElem()) {
                                update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(), true,
                                        updateContext.withoutDelay(), updateContext);
                            } else {
                                notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
                            }
                        }
                    }
                });
    }

    /**
     * Merges the newly created names with the names of the existing expressions they affect, so
     * everything is rebuilt in one pass; the later element refresh follows the same three branches
     * as updateParamExprs.
     */
    @Override
    public void updateOnParamExprCreated(final ContentUpdateContext updateContext) {
        Set<String> updatedParamExprNames = new HashSet<String>();

        // A multi-expression context supplies an array, and a single one supplies one name.
        if (updateContext.isMultiParamExprs()) {
            String[] createdParamExprNames = updateContext.getUpdatedParamExprNames();
            for (String createdParamExprName : createdParamExprNames) {
                updatedParamExprNames.add(createdParamExprName);
            }
        } else {
            String createdParamExprName = updateContext.getUpdatedParamExprName();
            updatedParamExprNames.add(createdParamExprName);
        }

        // For example, creating "a" while "a" and "b" are recorded as impacted gives the set {a,
        // b}, so "a" is regenerated only once.
        if (updateContext.hasUpdatedParamExprNames(DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR)) {
            String[] impactedParamExprNames = updateContext
                    .getUpdatedParamExprNames(DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR);
            for (String impactedParamExprName : impactedParamExprNames) {
                updatedParamExprNames.add(impactedParamExprName);
            }
        }

        // a HashSet does not keep insertion order
        String[] updatedArray = updatedParamExprNames.toArray(new String[updatedParamExprNames.size()]);
        parameterizedExpressions.updateParamExprModels(updateContext.getDsqlMap(), updatedArray,
                new DsqlMapUpdateNotificationListener() {

                    @Override
                    public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                        notifyNotificationListeners(event);
                        if (event.getType() == DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT) {
                            if (updateContext.isMultiDsqlMapElem()) {
                                update(updateContext.getDsqlMap(), updateContext.getBaseMapElem(),
                                        updateContext.getMapElements(), updateContext);
                            } else if (updateContext.hasDSQLMapElem()) {
                                update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(), true,
                                        updateContext.withoutDelay(), updateContext);
                            } else {
                                notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
                            }
                        }
                    }
                });
    }

    /**
     * Delegates the whole rename to the parameterized-expression service; this updater emits no
     * event itself.
     */
    @Override
    public void renameParamExpr(DSQLMap dsqlMap, String oldName, String newName) {
        parameterizedExpressions.paramExprNameChanged(dsqlMap, oldName, newName);
    }

    /**
     * Delegates the whole delete to the parameterized-expression service; this updater emits no
     * event itself.
     */
    @Override
    public void deleteParamExpr(DSQLMap dsqlMap, String name) {
        parameterizedExpressions.paramExprDeleted(dsqlMap, name);
    }

    /**
     * Entry point driven by a context. Only the single-element path honours forceUpdate and
     * withoutDelay; the multi-element path always regenerates.
     */
    @Override
    public void update(ContentUpdateContext updateContext) {
        if (updateContext.isMultiDsqlMapElem()) {
            update(updateContext.getDsqlMap(), updateContext.getBaseMapElem(), updateContext.getMapElements(),
                    updateContext);
        } else {
            update(updateContext.getDsqlMap(), updateContext.getDSQLMapElem(), updateContext.forceUpdate(),
                    updateContext.withoutDelay(), updateContext);
        }
    }

    /**
     * Every listed element's fragment model is cleared before any is regenerated, so the batch
     * starts from empty models and not from a mix of stale and fresh ones.
     */
    @Override
    public void update(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElements,
            ContentUpdateContext updateContext) {
        for (DSQLMapElem mapElement : mapElements) {
            fragments.clearFragmentModel(mapElement);
        }
        updateFragments(dsqlMap, mapElem, mapElements, updateContext);
    }

    /**
     * After the batch of fragments is generated, only the base mapElem gets a context update, and
     * the mapping and error conversion steps follow from that.
     */
    protected void updateFragments(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElements,
            ContentUpdateContext updateContext) {
        fragments.updateFragmentModels(dsqlMap, mapElem, mapElements, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                if (event.getType() == DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT) {
                    updateContext(mapElem, updateContext);
                }
            }
        });
    }

    /**
     * Regenerates when forced or when the fragment service reports the model is out of date.
     * Otherwise UPDATE_NO_CHANGE_EVENT is emitted only if the element or a descendant has a
     * fragment; an element without any fragment gets no event at all.
     */
    @Override
    public void update(DSQLMap dsqlMap, DSQLMapElem mapElem, boolean forceUpdate, boolean withoutDelay,
            ContentUpdateContext updateContext) {
        if (forceUpdate || fragments.needToUpdateFragmentModel(mapElem)) {
            updateFragment(dsqlMap, mapElem, withoutDelay, updateContext);
        } else {
            if (DSQLMapModelUtils.hasFragment(mapElem)
                    || DSQLMapModelUtils.hasChildrenWithFragment(mapElem, true)) {
                notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
            }
        }
    }

    /**
     * The direct path runs when the caller asks for no delay or when no executor exists; otherwise
     * the work is handed to the executor keyed by mapElem.
     */
    protected void updateFragment(DSQLMap dsqlMap, DSQLMapElem mapElem, boolean withoutDelay,
            ContentUpdateContext updateContext) {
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

    /**
     * Clearing the element's model returns the children that were cleared with it. These have to
     * be regenerated together with the element, or their models would stay empty.
     */
    protected void updateFragment(DSQLMap dsqlMap, DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        List<DSQLMapElem> cleanedChildren = fragments.clearFragmentModel(mapElem);
        if (cleanedChildren != null && !cleanedChildren.isEmpty()) {
            // regenerate the element together with its cleaned children
            List<DSQLMapElem> mapElements = new ArrayList<DSQLMapElem>(cleanedChildren);
            // The element is put first, so for element E with cleaned children [C1, C2] the batch
            // is [E, C1, C2], and E is also passed as the base element.
            mapElements.add(0, mapElem);
            fragments.updateFragmentModels(dsqlMap, mapElem, mapElements, new DsqlMapUpdateNotificationListener() {

                @Override
                public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                    notifyNotificationListeners(event);
                    if (event.getType() == DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT) {
                        updateContext(mapElem, updateContext);
                    }
                }
            });
        } else {
            // No children were cleared, so only this element's fragment is regenerated.
            fragments.updateFragmentModel(dsqlMap, mapElem, new DsqlMapUpdateNotificationListener() {

                @Override
                public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                    notifyNotificationListeners(event);
                    switch (event.getType()) {
                    case DsqlMapUpdateNotifications.FRAGMENT_GEN_OK_EVENT:
                        updateContext(mapElem, updateContext);
                        break;
                    // On failure a leaf element skips the context step and goes straight to
                    // mapping. An element with children skips both context and mapping and goes
                    // straight to error conversion, so the failure is still reported as status.
                    case DsqlMapUpdateNotifications.FRAGMENT_GEN_FAILED_EVENT:
                        if (DSQLMapModelUtils.hasChildren(mapElem) == false) {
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
    }

    /**
     * Both the OK and the FAILED context outcome continue to mapping, so a context error never
     * halts the chain.
     */
    protected void updateContext(DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        context.updateDsqlMapContext(mapElem, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
                switch (event.getType()) {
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

    /**
     * Both mapping outcomes lead to converting fragment errors for the whole current map, and the
     * map is read from dsqlMapServices because this method is not given one.
     */
    protected void updateMapping(DSQLMapElem mapElem, ContentUpdateContext updateContext) {
        mapping.updateMapping(mapElem, updateContext, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
                switch (event.getType()) {
                case DsqlMapUpdateNotifications.MAPPING_GEN_OK_EVENT:
                case DsqlMapUpdateNotifications.MAPPING_GEN_FAILED_EVENT:
                    convertAllFragErrorsToStatus(dsqlMapServices.getDsqlMap());
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Paths are cleared before the models are. Each delete step starts the next one on any event
     * it receives, whatever its type, so the next step runs once for each event the previous
     * service emits.
     */
    @Override
    public void delete(final DSQLMapElem mapElem) {
        mapElemPaths.clear(mapElem);
        fragments.deleteFragments(mapElem, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteContexts(mapElem);
            }
        });
    }

    /**
     * Runs after the fragment deletion has reported, and deletes the mapping once the context
     * service reports.
     */
    protected void deleteContexts(DSQLMapElem mapElem) {
        context.deleteContexts(mapElem, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteMapping(mapElem);
            }
        });
    }

    /**
     * Last delete step, so it only forwards events.
     */
    protected void deleteMapping(DSQLMapElem mapElem) {
        mapping.deleteMapping(mapElem, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
            }
        });
    }

    /**
     * Clears the path of every listed element, then runs the same fragment, context and mapping
     * deletion chain as the single-element delete, with the list passed to each service.
     */
    @Override
    public void delete(final DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        for (DSQLMapElem elem : mapElements) {
            mapElemPaths.clear(elem);
        }
        fragments.deleteFragments(mapElem, mapElements, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteContexts(mapElem, mapElements);
            }
        });
    }

    /**
     * The list is passed through unchanged so that contexts and mappings are deleted for the same
     * elements as fragments.
     */
    protected void deleteContexts(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        context.deleteContexts(mapElem, mapElements, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);

                deleteMapping(mapElem, mapElements);
            }
        });
    }

    /**
     * Last step of the multi-element delete, so it only forwards events.
     */
    protected void deleteMapping(DSQLMapElem mapElem, List<DSQLMapElem> mapElements) {
        mapping.deleteMapping(mapElem, mapElements, new DsqlMapUpdateNotificationListener() {

            @Override
            public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event) {
                notifyNotificationListeners(event);
            }
        });
    }

    /**
     * Lets a caller signal the end of an update that needed no work, using the same event the
     * update paths emit.
     */
    @Override
    public void emitUpdateNoChangeEvent() {
        notifyNotificationListeners(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.UPDATE_NO_CHANGE_EVENT));
    }

    /**
     * A null listener is ignored; Eclipse's ListenerList does not add a listener that is already
     * registered, so it is notified only once per event.
     */
    @Override
    public void addNotificationListener(DsqlMapUpdateNotificationListener listener) {
        if (listener == null) {
            return;
        }
        notificationListeners.add(listener);
    }

    /**
     * A null listener is ignored, so removal never fails on it.
     */
    @Override
    public void removeNotificationListener(DsqlMapUpdateNotificationListener listener) {
        if (listener == null) {
            return;
        }
        notificationListeners.remove(listener);
    }

    /**
     * Every chain step routes its events through here, so each listener sees events in the order
     * the sub-services raise them.
     */
    private void notifyNotificationListeners(final DsqlMapUpdateNotificationEvent event) {
        notificationListeners.forEach(l -> l.onDsqlMapUpdateNotificationEvent(event));
    }

    /**
     * Listeners are cleared first so no events reach them during teardown. The executor is then
     * disposed, and only the services reference is dropped while the other sub-service fields are
     * kept.
     */
    @Override
    public void dispose() {
        if (notificationListeners != null) {
            notificationListeners.clear();
        }
        if (postExecutorService != null) {
            postExecutorService.dispose();
        }
        dsqlMapServices = null;
    }
}
