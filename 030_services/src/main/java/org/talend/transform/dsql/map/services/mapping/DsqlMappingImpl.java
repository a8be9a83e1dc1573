/*
 * Keeps a two-way registry of mappings between input and output map elements, and keeps it current
 * as generation and deletion jobs run. generateAllMappings empties the registry and schedules one
 * job for the output root, while updateMapping schedules a job whose start callback first clears
 * the element's old mappings and mapping errors. deleteMapping schedules jobs that only clear.
 * Each mapping found is stored under both its input element and its output element; the output
 * entry also records the fragment text, fragment type and input context key. Generation errors are
 * attached to the element's fragment model and error listeners are told.
 */
package org.talend.transform.dsql.map.services.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.errors.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;

/**
 * Main implementation of the DsqlMapping Service.
 * <p>
 * Mapping generation for output DsqlMapElem(s) is queued as jobs on the DsqlMappingGenExecutor, and mapping deletion
 * on a DeleteJobExecutor. The callbacks given when queuing a job register the generated mappings and mapping errors,
 * and notify the appropriate listeners once the job is done.
 * </p>
 */
public class DsqlMappingImpl extends AbstractDsqlErrorUpdater implements DsqlMapping {

    /**
     * Supplies fragments, the current map, enum symbols and the id resolver; dispose sets it to
     * null, so no method that reads it may run after dispose.
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * Shared by job callbacks and query methods; every registry method synchronizes on the
     * registry, and clearMappingRegistry also holds that monitor across its multi-step edits.
     */
    private MappingRegistry mappingRegistry;

    private DsqlMappingGenExecutor dsqlMappingGenExecutor;
    /**
     * Runs the clearing jobs queued by both deleteMapping overloads.
     */
    private DeleteJobExecutor dsqlMappingDelExecutor;

    /**
     * Passes false for noSchedule.
     */
    public DsqlMappingImpl(DsqlMapServices dsqlMapServices) {
        this(dsqlMapServices, false);
    }

    /**
     * The noSchedule flag is forwarded unchanged to both executors.
     */
    public DsqlMappingImpl(DsqlMapServices dsqlMapServices, boolean noSchedule) {
        this.dsqlMapServices = dsqlMapServices;
        this.dsqlMappingGenExecutor = new DsqlMappingGenExecutor(dsqlMapServices, noSchedule);
        this.dsqlMappingDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlMapping.deleteJobName"), noSchedule);
        this.mappingRegistry = new MappingRegistry();
    }

    /**
     * Resets both executors and empties the registry; mapping exceptions stored on fragment models
     * are not touched here.
     */
    @Override
    public void clear() {
        dsqlMappingGenExecutor.clear();
        dsqlMappingDelExecutor.clear();
        mappingRegistry.clear();
    }

    @Override
    public void generateAllMappings(DSQLMap dsqlMap, final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // The registry is emptied in the caller's thread before the job is queued, which is why
        // the job's start callback has nothing to clear; mapping exceptions already on fragments
        // are not cleared.
        mappingRegistry.clear();
        DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
        // The job is keyed by the output root element, and generation runs from that root.
        dsqlMappingGenExecutor.schedule(outputMapElem,
                new DsqlMappingGenExecutor.DsqlMappingGenInput(outputMapElem) {

                    @Override
                    public void startGenerateMapping(DSQLMapElem outputMapElem) {
                        // Do Nothing as Registry has already been cleared prior Mapping Generation
                    }

                    @Override
                    public void onMappingError(DSQLMapElem outputMapElem, DsqlMappingException mappingException) {
                        DsqlMappingImpl.this.registerMappingException(outputMapElem, mappingException);
                    }

                    @Override
                    public void registerMapping(DSQLMapElem inputMapElem, String path, Range range,
                            DSQLMapElem outputMapElem, InputDsqlMapContext inputDsqlMapContext) {
                        DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem, inputDsqlMapContext);
                    }

                    @Override
                    public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                        // Do Nothing
                    }
                    
                }, 
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException>() {

                    // Only completion is handled here; onDsqlJobFailed is not overridden, so this
                    // method adds no notice of its own for a failed job.
                    @Override
                    public void onDsqlJobDone(Object key, DsqlMappingGenExecutor.DsqlMappingGenOutput output) {
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_GENERATED_EVENT));
                    }

                });
    }

    /**
     * When the element has a fragment model, the exception is added to the errors of that model's
     * current type, creating and storing a FragmentErrors first if none exists. Error listeners
     * are notified even when there is no fragment model and the exception is not stored.
     */
    protected void registerMappingException(DSQLMapElem mapElem, DsqlMappingException mappingException) {
        DsqlFragments fragments = dsqlMapServices.getDsqlFragments();
        if (fragments.hasFragmentModel(mapElem)) {
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            FragmentType type = fragmentModel.getType();
            FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors(type);
            if (fragmentErrors == null) {
                fragmentErrors = new FragmentErrors(mapElem);
                fragmentModel.setFragmentErrors(fragmentErrors, type);
            }
            fragmentErrors.addMappingException(mappingException);
        }
        notifyErrorListeners(mapElem);
    }

    /**
     * Removes every registry entry that involves the output element and the mapping exceptions
     * stored for its fragments, so that a new generation starts from nothing. For an enum, or an
     * array whose item is an enum, the registry entries keyed by each of that enum's symbols are
     * cleared as well.
     */
    protected void clearMapping(DSQLMapElem outputMapElem) {
        // clear mapping registry for mapElem
        clearMappingRegistry(outputMapElem);
        // clear mapping exceptions for associated fragment if any
        DsqlFragments dsqlFragments = dsqlMapServices.getDsqlFragments();
        // All three fragment types are cleared because the element's current type is not looked up
        // here.
        if (dsqlFragments.hasFragmentErrors(outputMapElem)) {
            clearMappingExceptions(outputMapElem, FragmentType.VIRTUAL_NESTED);
            clearMappingExceptions(outputMapElem, FragmentType.VIRTUAL_ROOT);
            clearMappingExceptions(outputMapElem, FragmentType.MODEL);
        }
        // if mapElem is an enum, clear mapping elements for symbols of this enum
        if (DSQLMapModelUtils.isEnum(outputMapElem) || DSQLMapModelUtils.isArrayOfEnum(outputMapElem)) {
            DSQLMapEnum enumElem = null;
            if (DSQLMapModelUtils.isEnum(outputMapElem)) {
                enumElem = (DSQLMapEnum) outputMapElem;
            } else {
                // For an array of enums the symbols come from the array's item, which is cast to
                // DSQLMapEnum.
                enumElem = (DSQLMapEnum) ((DSQLMapArray) outputMapElem).getItem();
            }
            DSQLSymbolElem[] enumSymbols = dsqlMapServices.getDsqlEnumSymbols().getSymbols(dsqlMapServices.getDsqlMapIdResolver(), enumElem);
            // A null symbol array means there is nothing more to clear.
            if (enumSymbols != null) {
                for (DSQLSymbolElem symbolElem : enumSymbols) {
                    clearMappingRegistry(symbolElem);
                }
            }
        }
    }

    /**
     * Does nothing when there are no errors for that type or when they hold no mapping exceptions.
     */
    protected void clearMappingExceptions(DSQLMapElem mapElem, FragmentType type) {
        FragmentErrors fragmentErrors = dsqlMapServices.getDsqlFragments().getFragmentErrors(mapElem, type);
        if (fragmentErrors != null && fragmentErrors.hasMappingExceptions()) {
            fragmentErrors.clearMappingExceptions();
        }
    }

    /**
     * Each mapping under the output is also listed under its input element, so each one is removed
     * from the input's list before the output key goes. Example: input A maps to outputs X and Y,
     * so A's list is [A→X, A→Y]. Clearing X leaves [A→Y]; clearing Y then empties the list and
     * removes A's key.
     */
    protected void clearMappingRegistry(DSQLMapElem outputMapElem) {
        // Holding the monitor across the loop keeps readers from seeing an input entry that still
        // points at a half-removed output; the nested registry calls re-enter the same monitor.
        synchronized (mappingRegistry) {
            List<DsqlMappingElement> mappingElements = mappingRegistry.getMappingElements(outputMapElem);
            if (mappingElements != null && !mappingElements.isEmpty()) {
                for (DsqlMappingElement mappingElement : mappingElements) {
                    DSQLMapElem inputMapElem = mappingElement.getLeftMappedElement();
                    // This is the registry's own list, not a copy, so removing from it edits the
                    // registry directly, which is done while holding the registry lock.
                    List<DsqlMappingElement> inputMappingElems = mappingRegistry.getMappingElements(inputMapElem);
                    DsqlMappingElement toBeRemoved = null;
                    // Only the first match is removed for each entry in the output's list, so a
                    // pair registered twice is removed twice and the counts on both sides stay
                    // equal.
                    for (DsqlMappingElement inputMappingElem : inputMappingElems) {
                        if (inputMappingElem.getRightMappedElement().equals(outputMapElem)) {
                            toBeRemoved = inputMappingElem;
                            break;
                        }
                    }
                    inputMappingElems.remove(toBeRemoved);
                    if (inputMappingElems.isEmpty()) {
                        // An input key whose list is empty is dropped, so isMapped reports false
                        // for it.
                        mappingRegistry.remove(inputMapElem);
                    }
                }
            }
            // The output's own entry, with its fragment, type and context key, is dropped last.
            mappingRegistry.remove(outputMapElem);
        }
    }

    /**
     * Builds a generator and calls generate directly instead of queuing a job on an executor; its
     * start callback clears the element's old mappings and errors, and no update notification is
     * sent to any listener.
     */
    @Override
    public void updateSingleMapping(DSQLMapElem mapElem) {
        DsqlMappingGenerator mappingGenerator = 
                new DsqlMappingGenerator(
                        dsqlMapServices, 
                        new DsqlMappingGenerator.DsqlMappingGeneratorListener() {
                            
                            @Override
                            public void startGenerateMapping(DSQLMapElem outputMapElem) {
                                DsqlMappingImpl.this.clearMapping(outputMapElem);
                            }

                            @Override
                            public void registerMapping(DSQLMapElem inputMapElem, String path, Range range,
                                    DSQLMapElem outputMapElem, InputDsqlMapContext inputDsqlMapContext) {
                                DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem, inputDsqlMapContext);
                            }

                            @Override
                            public void onMappingError(DSQLMapElem outputMapElem, DsqlMappingException mappingException) {
                                DsqlMappingImpl.this.registerMappingException(outputMapElem, mappingException);
                            }

                            @Override
                            public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                                // Do Nothing
                            }

                        }, 
                        true);
        mappingGenerator.generate(mapElem);
    }

    @Override
    public void updateMapping(DSQLMapElem mapElem, final ContentUpdateContext updateContext, final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        dsqlMappingGenExecutor.schedule(mapElem, 
                new DsqlMappingGenExecutor.DsqlMappingGenInput(mapElem) {

                    @Override
                    public void startGenerateMapping(DSQLMapElem outputMapElem) {
                        // updateContext may be null; validation is started only when the context
                        // asks for it on this element, and only before the old mappings are
                        // cleared.
                        if (updateContext != null && updateContext.needValidateMapping(outputMapElem)) {
                            updateContext.startValidateMapping(outputMapElem);
                        }
                        DsqlMappingImpl.this.clearMapping(outputMapElem);
                    }

                    @Override
                    public void onMappingError(DSQLMapElem outputMapElem, DsqlMappingException mappingException) {
                        DsqlMappingImpl.this.registerMappingException(outputMapElem, mappingException);
                    }

                    @Override
                    public void registerMapping(DSQLMapElem inputMapElem, String path, Range range,
                            DSQLMapElem outputMapElem, InputDsqlMapContext inputDsqlMapContext) {
                        DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem, inputDsqlMapContext);
                    }

                    @Override
                    public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                        // Validation is finished only if it is still in progress for this element,
                        // which pairs it with the start in startGenerateMapping.
                        if (updateContext != null && updateContext.isValidateMappingInProgress(outputMapElem)) {
                            updateContext.finishValidateMapping(outputMapElem);
                        }
                    }
                    
                }, 
                
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException>() {
                    
                    // A failed job and a completed job are reported as two distinct events to the
                    // same listener.
                    @Override
                    public void onDsqlJobFailed(Object key, DsqlMappingGenExecutor.DsqlMappingGenInput input, DsqlMappingJobException e) {
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPING_GEN_FAILED_EVENT));
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlMappingGenExecutor.DsqlMappingGenOutput output) {
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPING_GEN_OK_EVENT));
                    }
                    
                } );
    }

    /**
     * Queues a job whose delete step runs clearMapping, then reports MAPPINGS_DELETED_EVENT when
     * the job is done.
     */
    @Override
    public void deleteMapping(DSQLMapElem mapElem, final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        dsqlMappingDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                DsqlMappingImpl.this.clearMapping(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                listener.onDsqlMapUpdateNotificationEvent(
                        DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT));
            }
            
        });
    }

    /**
     * Same as the overload above, but the element list is also handed to DeleteJobInput.
     */
    @Override
    public void deleteMapping(DSQLMapElem mapElem, List<DSQLMapElem> mapElements, final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        dsqlMappingDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                DsqlMappingImpl.this.clearMapping(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                listener.onDsqlMapUpdateNotificationEvent(
                        DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT));
            }
            
        });
    }

    /**
     * Mappings are kept only when the input element's root is the same object as the current map's
     * input root; mappings to any other input tree are dropped. For an array item that is not an
     * array itself, a second mapping is also registered from the enclosing array, with no path or
     * range, to the same output.
     */
    protected void registerMapping(DSQLMapElem inputMapElem, String path, Range range, DSQLMapElem outputMapElem, InputDsqlMapContext inputDsqlMapContext) {
        DSQLMapElem inputMapElemRoot = DSQLMapModelUtils.getRoot(inputMapElem);
        // Only register mapping for inputs with the current input model
        if (inputMapElemRoot == dsqlMapServices.getDsqlMap().getInputMapElem()) {
            createAndRegisterMappingElement(inputMapElem, path, range, outputMapElem, inputDsqlMapContext);
            // when inputMapElem is an item of an array, also create a mapping for the inputMapElem parent (i.e. the array)
            if (DSQLMapModelUtils.isItemOfArray(inputMapElem) && !DSQLMapModelUtils.isArray(inputMapElem)) {
                DSQLMapElem parent = DSQLMapModelUtils.getParent(inputMapElem);
                createAndRegisterMappingElement(parent, null, null, outputMapElem, inputDsqlMapContext);
            }
        }
    }

    /**
     * The same DsqlMappingElement object is stored under the input and under the output. Only the
     * output entry gets the fragment text, its type and the context key, and they are kept only if
     * this call creates that entry, so later mappings to the same output keep the first values.
     * inputDsqlMapContext must not be null.
     */
    protected void createAndRegisterMappingElement(DSQLMapElem inputMapElem, String path, Range range,
            DSQLMapElem outputMapElem, InputDsqlMapContext inputDsqlMapContext) {
        DsqlMappingElement mappingElement = new DsqlMappingElement(inputMapElem, path, range, outputMapElem);
        mappingRegistry.registerMapping(inputMapElem, mappingElement);
        // register mapping with the type and content of the fragment that relates to the outputMapElem
        FragmentType fragmentType = dsqlMapServices.getDsqlFragments().getFragmentType(outputMapElem);
        String fragment = dsqlMapServices.getDsqlFragments().getFragment(outputMapElem, fragmentType);
        mappingRegistry.registerMapping(outputMapElem, fragment, fragmentType, inputDsqlMapContext.getKey(), mappingElement);
    }

    /**
     * True if the element has a non-empty entry, as an input or as an output.
     */
    @Override
    public boolean isMapped(DSQLMapElem mapElem) {
        return mappingRegistry.hasMappingElements(mapElem);
    }

    /**
     * Looks only at the output's entry and compares its input elements by identity.
     */
    @Override
    public boolean areMapped(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
        return mappingRegistry.areMapped(inputMapElem, outputMapElem);
    }

    /**
     * Returns the registry's own list, or null when the element has no entry; changing that list
     * changes the registry.
     */
    @Override
    public List<DsqlMappingElement> getMappingElements(DSQLMapElem mapElem) {
        return mappingRegistry.getMappingElements(mapElem);
    }

    /**
     * True only if a fragment was recorded and its stored type equals the type asked for.
     */
    @Override
    public boolean hasMappingFragment(DSQLMapElem mapElem, FragmentType type) {
        return mappingRegistry.hasMappingFragment(mapElem, type);
    }

    @Override
    public String getMappingFragment(DSQLMapElem mapElem, FragmentType type) {
        return mappingRegistry.getMappingFragment(mapElem, type);
    }

    @Override
    public String getMappingContextKey(DSQLMapElem mapElem) {
        return mappingRegistry.getMappingContextKey(mapElem);
    }

    /**
     * Checks all direct children, including unrolled splits, before recursing, so a mapped child
     * near the top is found without searching deeper. An element without children gives false.
     */
    @Override
    public boolean hasMappedChildren(DSQLMapElem mapElem) {
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            Iterator<DSQLMapElem> iterator = children.iterator();
            while (iterator.hasNext()) {
                if (isMapped(iterator.next())) {
                    return true;
                }
            }
            for (DSQLMapElem child : children) {
                if (hasMappedChildren(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Disposes both executors, empties the registry and drops the services reference; the instance
     * cannot be used after this.
     */
    @Override
    public void dispose() {
        dsqlMappingGenExecutor.dispose();
        dsqlMappingDelExecutor.dispose();
        mappingRegistry.clear();
        dsqlMapServices = null;
    }

    /**
     * Maps each map element, input or output, to its DsqlMappingElements entry; keys are looked up
     * with the HashMap rules of DSQLMapElem's equals and hashCode.
     */
    private static class MappingRegistry {

        private Map<DSQLMapElem, DsqlMappingElements> mapping = new HashMap<DSQLMapElem, DsqlMappingElements>();

        public synchronized List<DsqlMappingElement> getMappingElements(DSQLMapElem mapElem) {
            // Both lookups happen under the registry monitor, so the entry cannot be removed
            // between the null check and the read.
            return mapping.get(mapElem) != null ? mapping.get(mapElem).getMappingElements() : null;
        }

        public synchronized boolean hasMappingFragment(DSQLMapElem mapElem, FragmentType type) {
            return mapping.get(mapElem) != null ? mapping.get(mapElem).hasTypedFragment(type) : false;
        }

        public synchronized String getMappingFragment(DSQLMapElem mapElem, FragmentType type) {
            return mapping.get(mapElem) != null ? mapping.get(mapElem).getTypedFragment(type) : null;
        }

        public synchronized String getMappingContextKey(DSQLMapElem mapElem) {
            return mapping.get(mapElem) != null ? mapping.get(mapElem).getInputContextKey() : null;
        }

        /**
         * Entries created this way, used for input elements, have no fragment, type or context
         * key.
         */
        public synchronized void registerMapping(DSQLMapElem mapElem, DsqlMappingElement mappingElement) {
            registerMapping(mapElem, null, null, null, mappingElement);
        }
        
        /**
         * fragment, type and inputContextKey are used only when the entry is first created; for an
         * existing entry they are ignored and only the mapping element is appended.
         */
        public synchronized void registerMapping(DSQLMapElem mapElem, String fragment, FragmentType type, String inputContextKey, DsqlMappingElement mappingElement) {
            DsqlMappingElements mappingElements = mapping.get(mapElem);
            if (mappingElements == null) {
                mappingElements = new DsqlMappingElements(fragment, type, inputContextKey);
                mapping.put(mapElem, mappingElements);
            }
            mappingElements.addMappingElement(mappingElement);
        }

        public synchronized boolean hasMappingElements(DSQLMapElem mapElem) {
            DsqlMappingElements mappingElements = mapping.get(mapElem);
            if (mappingElements != null && !mappingElements.isEmpty()) {
                return true;
            }
            return false;
        }

        public synchronized boolean areMapped(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
            DsqlMappingElements mappingElements = mapping.get(outputMapElem);
            if (mappingElements != null) {
                return mappingElements.hasLeftMappedElement(inputMapElem);
            }
            return false;
        }

        public synchronized void remove(DSQLMapElem mapElem) {
            mapping.remove(mapElem);
        }

        public synchronized void clear() {
            mapping.clear();
        }

    }
    
    /**
     * One registry entry: the mappings of one element plus, for output entries, the recorded
     * fragment, its type and the input context key.
     */
    private static class DsqlMappingElements {
        
        // the type and active content of the fragment that maps with this mapped element, null by default
        private String fragment; 
        private FragmentType type;
        // the input context key for the output that relates to these mapping elements, null by default
        private String inputContextKey;
        private List<DsqlMappingElement> mappingElements;
        
        public DsqlMappingElements(String fragment, FragmentType type, String inputContextKey) {
            this.fragment = fragment;
            this.type = type;
            this.inputContextKey = inputContextKey;
            this.mappingElements = new ArrayList<DsqlMappingElement>();
        }
        
        /**
         * Example: an entry recorded with a MODEL fragment answers true for MODEL and false for
         * VIRTUAL_ROOT; an entry with a null fragment answers false for every type.
         */
        public boolean hasTypedFragment(FragmentType type) {
            if (fragment != null && this.type == type) {
                return true;
            }
            return false;
        }

        /**
         * May return null even when the types match, if no fragment was recorded.
         */
        public String getTypedFragment(FragmentType type) {
            return this.type == type ? fragment : null;
        }

        public String getInputContextKey() {
            return inputContextKey;
        }

        public void addMappingElement(DsqlMappingElement mappingElement) {
            mappingElements.add(mappingElement);
        }
        
        public List<DsqlMappingElement> getMappingElements() {
            return mappingElements;
        }
        
        public boolean hasLeftMappedElement(DSQLMapElem mapElem) {
            // Compares input elements by identity, unlike the equals test in clearMappingRegistry.
            return mappingElements.stream().anyMatch((m) -> m.getLeftMappedElement() == mapElem);
        }
        
        /**
         * An entry can exist with an empty list only until clearMappingRegistry removes its key,
         * so this guards hasMappingElements.
         */
        public boolean isEmpty() {
            return mappingElements.isEmpty();
        }
        
    }
    
}
