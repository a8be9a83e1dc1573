/*
 * Keeps a two-way registry of links between input and output map elements and drives their
 * generation and removal. Generation jobs, either scheduled through DsqlMappingGenExecutor or run
 * directly by DsqlMappingGenerator, call back into registerMapping for each reference they find
 * and into registerMappingException for each error. Each link is stored as one DsqlMappingElement,
 * filed under both its input and its output element, so lookups work from either side. Updates and
 * deletes first clear the links of an output element from both sides before new ones are added,
 * and the query methods read the same synchronized registry.
 */
package org.talend.transform.dsql.map.editor.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.ContentUpdateContext;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.editor.fragments.FragmentModel;
import org.talend.transform.dsql.map.editor.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.editor.utils.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * Manages access to the mapping between nodes in the input and output Data Model trees.
 * 
 */
public class DsqlMappingImpl extends AbstractDsqlErrorUpdater implements DsqlMapping {

    /**
     * Supplies the map, its fragments, enum symbols and id resolver used by the callbacks; dispose
     * sets it to null, so no job should still be calling back after dispose.
     */
    private DsqlMapApi dsqlMapApi;

    /**
     * Shared by every job callback and query; a link between input A and output X appears in the
     * list under A and in the list under X.
     */
    private MappingRegistry mappingRegistry;

    private DsqlMappingGenExecutor dsqlMappingGenExecutor;

    /**
     * Runs deletion jobs whose delete callback is clearMapping.
     */
    private DeleteJobExecutor dsqlMappingDelExecutor;

    /**
     * @param dsqlMapApi the api providing access to the view model
     */
    public DsqlMappingImpl(DsqlMapApi dsqlMapApi) {
        // Passes false for noSchedule.
        this(dsqlMapApi, false);
    }

    /**
     * Both executors receive the same noSchedule flag, so generation and deletion are set up
     * alike.
     */
    public DsqlMappingImpl(DsqlMapApi dsqlMapApi, boolean noSchedule) {
        this.dsqlMapApi = dsqlMapApi;
        this.dsqlMappingGenExecutor = new DsqlMappingGenExecutor(dsqlMapApi, noSchedule);
        this.dsqlMappingDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlMapping.deleteJobName"), noSchedule); //$NON-NLS-1$
        this.mappingRegistry = new MappingRegistry();
    }

    @Override
    public void clear() {
        // Both executors are cleared before the registry is emptied.
        this.dsqlMappingGenExecutor.clear();
        this.dsqlMappingDelExecutor.clear();
        this.mappingRegistry.clear();
    }

    @Override
    public void generateAllMappings(DSQLMap dsqlMap,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // The whole registry is emptied up front, so the per-element start callback below has
        // nothing to clear and does nothing.
        this.mappingRegistry.clear();
        final DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
        this.dsqlMappingGenExecutor.schedule(outputMapElem,
                new DsqlMappingGenExecutor.DsqlMappingGenInput(outputMapElem) {

                    @Override
                    public void startGenerateMapping(DSQLMapElem outputMapElem) {
                    }

                    @Override
                    public void onMappingError(DSQLMapElem outputMapElem, DsqlMappingException mappingException) {
                        DsqlMappingImpl.this.registerMappingException(outputMapElem, mappingException);
                    }

                    @Override
                    public void registerMapping(DSQLMapElem inputMapElem, String path,
                            Range range, DSQLMapElem outputMapElem) {
                        DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem);
                    }

                    @Override
                    public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException>() {

                    @Override
                    public void onDsqlJobDone(Object key, DsqlMappingGenExecutor.DsqlMappingGenOutput output) {
                        // Fires MAPPINGS_GENERATED_EVENT once the job over the output root is
                        // done.
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_GENERATED_EVENT));
                    }
                });
    }

    /**
     * Attaches the exception to the element's fragment model, creating its FragmentErrors on first
     * use; when the element has no fragment model the exception is not stored, but error listeners
     * are still notified for the element.
     */
    protected void registerMappingException(DSQLMapElem mapElem, DsqlMappingException mappingException) {
        DsqlFragments fragments = this.dsqlMapApi.getDsqlFragments();
        if (fragments.hasFragmentModel(mapElem)) {
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors();
            if (fragmentErrors == null) {
                fragmentErrors = new FragmentErrors(mapElem);
                fragmentModel.setFragmentErrors(fragmentErrors);
            }
            fragmentErrors.addMappingException(mappingException);
        }
        notifyErrorListeners(mapElem);
    }

    /**
     * Drops every link and mapping exception of the output element; for an enum, or an array whose
     * item is an enum, the links filed under each enum symbol are cleared as well.
     */
    protected void clearMapping(DSQLMapElem outputMapElem) {
        this.clearMappingRegistry(outputMapElem);
        DsqlFragments dsqlFragments = this.dsqlMapApi.getDsqlFragments();
        if (dsqlFragments.hasFragmentErrors(outputMapElem)) {
            FragmentErrors fragmentErrors = dsqlFragments.getFragmentErrors(outputMapElem);
            if (fragmentErrors.hasMappingExceptions()) {
                fragmentErrors.clearMappingExceptions();
            }
        }

        // Any element that is neither an enum nor an array of enum stops here, after its own links
        // and errors are cleared.
        if (!DSQLMapModelUtils.isEnum(outputMapElem)
                && !DSQLMapModelUtils.isArrayOfEnum(outputMapElem)) {
            return;
        }

        DSQLMapEnum enumElem = null;
        if (DSQLMapModelUtils.isEnum(outputMapElem)) {
            enumElem = (DSQLMapEnum) outputMapElem;
        } else {
            // For an array of enum the enum is its item, so that item's symbols are the ones
            // cleared.
            enumElem = (DSQLMapEnum) ((DSQLMapArray) outputMapElem).getItem();
        }
        DSQLSymbolElem[] symbels = this.dsqlMapApi.getDsqlEnumSymbols()
                .getSymbols(this.dsqlMapApi.getDsqlMapIdResolver(), enumElem);
        // No symbols means nothing more to clear.
        if (symbels == null) {
            return;
        }
        for (DSQLSymbolElem symbolElem : symbels) {
            this.clearMappingRegistry(symbolElem);
        }
    }

    /**
     * Removes the output element's key and, for each of its links, the matching entry from the
     * input element's list. Example: input A linked to X and Y holds [A→X, A→Y]; clearing X leaves
     * A with [A→Y] and removes key X; if A was linked only to X, key A goes too. Locking the
     * registry object uses the same monitor as its synchronized methods, so this multi-step change
     * is not interleaved with them.
     */
    protected void clearMappingRegistry(DSQLMapElem outputMapElem) {
        synchronized (this.mappingRegistry) {
            List<DsqlMappingElement> mappingElements = this.mappingRegistry.getMappingElements(outputMapElem);
            if (mappingElements != null && !mappingElements.isEmpty()) {
                for (DsqlMappingElement mappingElement : mappingElements) {
                    DSQLMapElem inputMapElem = mappingElement.getLeftMappedElement();
                    List<DsqlMappingElement> inputMappingElems = this.mappingRegistry.getMappingElements(inputMapElem);
                    DsqlMappingElement toBeRemoved = null;
                    // Only the first entry that points to the output is removed per pass; when A
                    // is linked twice to X, X's list also holds two links, so the outer loop runs
                    // twice and both entries go.
                    for (DsqlMappingElement inputMappingElem : inputMappingElems) {
                        if (inputMappingElem.getRightMappedElement().equals(outputMapElem)) {
                            toBeRemoved = inputMappingElem;
                            break;
                        }
                    }
                    // Works on the live list held by the registry, so removing from it changes the
                    // registry directly.
                    inputMappingElems.remove(toBeRemoved);
                    if (inputMappingElems.isEmpty()) {
                        this.mappingRegistry.remove(inputMapElem);
                    }
                }
            }
            this.mappingRegistry.remove(outputMapElem);
        }
    }

    @Override
    public void updateSingleMapping(DSQLMapElem mapElem) {
        // Generates on the calling thread instead of scheduling a job; each output element's old
        // links and errors are cleared when its generation starts.
        DsqlMappingGenerator mappingGenerator = new DsqlMappingGenerator(dsqlMapApi,
                new DsqlMappingGenerator.DsqlMappingGeneratorListener() {

                    @Override
                    public void startGenerateMapping(DSQLMapElem outputMapElem) {
                        DsqlMappingImpl.this.clearMapping(outputMapElem);
                    }

                    @Override
                    public void registerMapping(DSQLMapElem inputMapElem, String path,
                            Range range, DSQLMapElem outputMapElem) {
                        DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem);
                    }

                    @Override
                    public void onMappingError(DSQLMapElem outputMapElem,
                            DsqlMappingException mappingException) {
                        DsqlMappingImpl.this.registerMappingException(outputMapElem, mappingException);
                    }

                    @Override
                    public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                    }
                },
                true);
        mappingGenerator.generate(mapElem);
    }

    @Override
    public void updateMapping(DSQLMapElem mapElem, final ContentUpdateContext updateContext,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Scheduled counterpart of updateSingleMapping that also reports validation progress to
        // the optional update context and notifies the listener on success or failure.
        this.dsqlMappingGenExecutor.schedule(mapElem,
                new DsqlMappingGenExecutor.DsqlMappingGenInput(mapElem) {

                    @Override
                    public void startGenerateMapping(DSQLMapElem outputMapElem) {
                        // Validation is started only for elements the context asks to validate;
                        // clearing happens in every case.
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
                    public void registerMapping(DSQLMapElem inputMapElem, String path,
                            Range range, DSQLMapElem outputMapElem) {
                        DsqlMappingImpl.this.registerMapping(inputMapElem, path, range, outputMapElem);
                    }

                    @Override
                    public void finishGenerateMapping(DSQLMapElem outputMapElem) {
                        // Finishing is guarded by the in-progress check, so an element whose
                        // validation was never started is not finished.
                        if (updateContext != null && updateContext.isValidateMappingInProgress(outputMapElem)) {
                            updateContext.finishValidateMapping(outputMapElem);
                        }
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMappingGenExecutor.DsqlMappingGenInput, DsqlMappingGenExecutor.DsqlMappingGenOutput, DsqlMappingJobException>() {

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlMappingGenExecutor.DsqlMappingGenInput input,
                            DsqlMappingJobException e) {
                        // A failed job is reported as MAPPING_GEN_FAILED_EVENT and a finished one
                        // as MAPPING_GEN_OK_EVENT.
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPING_GEN_FAILED_EVENT));
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlMappingGenExecutor.DsqlMappingGenOutput output) {
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPING_GEN_OK_EVENT));
                    }
                });
    }

    @Override
    public void deleteMapping(DSQLMapElem mapElem,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Deletion runs as a job keyed by the element; each element handed to delete has its
        // links, mapping exceptions and enum symbol links cleared.
        this.dsqlMappingDelExecutor.schedule(mapElem,
                new DeleteJobExecutor.DeleteJobInput(mapElem) {

                    @Override
                    protected void delete(DSQLMapElem mapElem) {
                        DsqlMappingImpl.this.clearMapping(mapElem);
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

                    @Override
                    public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT));
                    }
                });
    }

    @Override
    public void deleteMapping(DSQLMapElem mapElem, final List<DSQLMapElem> mapElements,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Same as the other overload, but the job input also receives the list of elements.
        this.dsqlMappingDelExecutor.schedule(mapElem,
                new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {

                    @Override
                    protected void delete(DSQLMapElem mapElem) {
                        DsqlMappingImpl.this.clearMapping(mapElem);
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

                    @Override
                    public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.MAPPINGS_DELETED_EVENT));
                    }
                });
    }

    /**
     * Records a link only when the input element lies under the map's input root; references whose
     * root is another element are ignored. When the input is an item inside an array but not an
     * array itself, its parent array is also linked to the same output with no path or range, so
     * the array counts as mapped.
     */
    protected void registerMapping(DSQLMapElem inputMapElem, String path, Range range,
            DSQLMapElem outputMapElem) {
        DSQLMapElem inputMapElemRoot = DSQLMapModelUtils.getRoot(inputMapElem);
        if (inputMapElemRoot == this.dsqlMapApi.getDsqlMap().getInputMapElem()) {
            this.createAndRegisterMappingElement(inputMapElem, path, range, outputMapElem);
            if (DSQLMapModelUtils.isItemOfArray(inputMapElem) && !DSQLMapModelUtils.isArray(inputMapElem)) {
                DSQLMapElem parent = DSQLMapModelUtils.getParent(inputMapElem);
                this.createAndRegisterMappingElement(parent, null, null, outputMapElem);
            }
        }
    }

    /**
     * One DsqlMappingElement is shared by both registrations; the input side stores no fragment,
     * the output side stores the output element's DSQL fragment.
     */
    protected void createAndRegisterMappingElement(DSQLMapElem inputMapElem, String path,
            Range range, DSQLMapElem outputMapElem) {
        DsqlMappingElement mappingElement = new DsqlMappingElement(inputMapElem, path, range,
                outputMapElem);
        this.mappingRegistry.registerMapping(inputMapElem, mappingElement);
        this.mappingRegistry.registerMapping(outputMapElem, outputMapElem.getDsqlFragment(), mappingElement);
    }

    @Override
    public boolean isMapped(DSQLMapElem mapElem) {
        // True only when the element has an entry with at least one link, whether it is an input
        // or an output element.
        return this.mappingRegistry.hasMappingElements(mapElem);
    }

    @Override
    public boolean areMapped(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
        // Looks up the output element's entry and compares its links' input elements by identity.
        return this.mappingRegistry.areMapped(inputMapElem, outputMapElem);
    }

    @Override
    public List<DsqlMappingElement> getMappingElements(DSQLMapElem mapElem) {
        // Returns the registry's own list, not a copy, or null when the element has no entry.
        return this.mappingRegistry.getMappingElements(mapElem);
    }

    @Override
    public boolean hasMappingFragment(DSQLMapElem mapElem) {
        return this.mappingRegistry.hasMappingFragment(mapElem);
    }

    @Override
    public String getMappingFragment(DSQLMapElem mapElem) {
        return this.mappingRegistry.getMappingFragment(mapElem);
    }

    /**
     * Checks all direct children, including unrolled splits, before descending into any of them,
     * so a mapped child near the top is found without a deep search. A leaf element returns false.
     */
    @Override
    public boolean hasMappedChildren(DSQLMapElem mapElem) {
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (final DSQLMapElem child : children) {
                if (this.isMapped(child)) {
                    return true;
                }
            }
            for (final DSQLMapElem child : children) {
                if (this.hasMappedChildren(child)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        // Executors are disposed before the registry is emptied and the API reference is dropped.
        this.dsqlMappingGenExecutor.dispose();
        this.dsqlMappingDelExecutor.dispose();
        this.mappingRegistry.clear();
        this.dsqlMapApi = null;
    }

    /**
     * Each method is synchronized on the registry instance, which is also the lock that
     * clearMappingRegistry takes for its compound update.
     */
    private static class MappingRegistry {

        /**
         * Keys are both input and output elements, looked up by the key's equals and hashCode.
         */
        private Map<DSQLMapElem, DsqlMappingElements> mapping;

        public MappingRegistry() {
            this.mapping = new HashMap<DSQLMapElem, DsqlMappingElements>();
        }

        public synchronized List<DsqlMappingElement> getMappingElements(DSQLMapElem mapElem) {
            // Null when the element has no entry, otherwise the live list.
            return this.mapping.get(mapElem) != null ? this.mapping.get(mapElem).getMappingElements() : null;
        }

        public synchronized boolean hasMappingFragment(DSQLMapElem mapElem) {
            return this.mapping.get(mapElem) != null ? this.mapping.get(mapElem).hasFragment() : false;
        }

        public synchronized String getMappingFragment(DSQLMapElem mapElem) {
            return this.mapping.get(mapElem) != null ? this.mapping.get(mapElem).getFragment() : null;
        }

        public synchronized void registerMapping(DSQLMapElem mapElem, DsqlMappingElement mappingElement) {
            this.registerMapping(mapElem, null, mappingElement);
        }

        /**
         * The fragment is kept only when the entry is first created; if X was registered with
         * fragment F1, a later call with F2 still leaves F1.
         */
        public synchronized void registerMapping(DSQLMapElem mapElem, String fragment,
                DsqlMappingElement mappingElement) {
            DsqlMappingElements mappingElements = this.mapping.get(mapElem);
            if (mappingElements == null) {
                mappingElements = new DsqlMappingElements(fragment);
                this.mapping.put(mapElem, mappingElements);
            }
            mappingElements.addMappingElement(mappingElement);
        }

        public synchronized boolean hasMappingElements(DSQLMapElem mapElem) {
            DsqlMappingElements mappingElements = this.mapping.get(mapElem);
            if (mappingElements != null && !mappingElements.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * False when the output element has no entry.
         */
        public synchronized boolean areMapped(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem) {
            DsqlMappingElements mappingElements = this.mapping.get(outputMapElem);
            if (mappingElements != null) {
                return mappingElements.hasLeftMappedElement(inputMapElem);
            } else {
                return false;
            }
        }

        public synchronized void remove(DSQLMapElem mapElem) {
            this.mapping.remove(mapElem);
        }

        public synchronized void clear() {
            this.mapping.clear();
        }
    }

    /**
     * Holds the links filed under one element and the fragment recorded when that element's entry
     * was created.
     */
    private static class DsqlMappingElements {

        private String fragment;

        private List<DsqlMappingElement> mappingElements;

        public DsqlMappingElements(String fragment) {
            this.fragment = fragment;
            this.mappingElements = new ArrayList<DsqlMappingElement>();
        }

        public boolean hasFragment() {
            if (this.fragment != null) {
                return true;
            } else {
                return false;
            }
        }

        public String getFragment() {
            return this.fragment;
        }

        public void addMappingElement(DsqlMappingElement mappingElement) {
            this.mappingElements.add(mappingElement);
        }

        public List<DsqlMappingElement> getMappingElements() {
            return this.mappingElements;
        }

        /**
         * Matches by reference equality, unlike clearMappingRegistry, which compares right
         * elements with equals.
         */
        public boolean hasLeftMappedElement(final DSQLMapElem mapElem) {
            return this.mappingElements.stream()
                    .anyMatch(m -> m.getLeftMappedElement() == mapElem);
        }

        public boolean isEmpty() {
            return this.mappingElements.isEmpty();
        }
    }
}
