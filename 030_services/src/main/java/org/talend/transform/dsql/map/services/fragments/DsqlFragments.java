package org.talend.transform.dsql.map.services.fragments;

import java.util.List;

import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.virtual.NestedVirtualFragment;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;

/**
 * Extends DsqlErrorUpdater, so any implementation also has to provide the error-updating contract
 * for map elements.
 */
public interface DsqlFragments extends DsqlErrorUpdater {
    
    /**
     * MODEL is the only non-virtual type. isModel and isVirtual are exact complements, so any
     * constant added later counts as virtual unless isVirtual is changed.
     */
    enum FragmentType {
        MODEL,
        VIRTUAL, // virtual fragment
        VIRTUAL_ROOT, // virtual fragment for root mapElem
        VIRTUAL_NESTED; // virtual fragment for nested mapElem
        
        public boolean isModel() {
            if (this == MODEL) {
                return true;
            }
            return false;
        }
        
        public boolean isVirtual() {
            if (this != MODEL) {
                return true;
            }
            return false;
        }
    }

    boolean hasFragment(DSQLMapElem mapElem, FragmentType fragmentType);

    /**
     * Return the type of Fragment for supplied MapElem
     * @param mapElem
     * @return may be null if no fragment
     */
    FragmentType getFragmentType(DSQLMapElem mapElem);

    String getFragment(DSQLMapElem mapElem, FragmentType fragmentType);

    boolean hasVirtualOrModelFragment(DSQLMapElem mapElem);

    String getVirtualOrModelFragment(DSQLMapElem mapElem);

    DsqlFragmentParser getFragmentParser();

    /**
     * Check if processing free of job
     * 
     * @return
     */
    public boolean isJobFree();

    /**
     * Changes made during generation are reported through the supplied listener.
     */
    void generateAllFragments(DSQLMap dsqlMap,
            DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    boolean needToUpdateFragmentModel(DSQLMapElem mapElem);

    /**
     * Clear the DSQL fragment for supplied map element, the fragment model...
     * Return the list of all cleared/deleted MapElem (impacted by mapElem)
     * 
     * @param mapElem
     * @return
     */
    List<DSQLMapElem> clearFragmentModel(DSQLMapElem mapElem);

    void updateSingleFragmentModel(DSQLMapElem mapElem);

    /**
     * Updates the fragment model of one element. The plural form takes an explicit list of related
     * elements, and both report changes through the listener.
     */
    void updateFragmentModel(DSQLMap dsqlMap, DSQLMapElem mapElem,
            DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    void updateFragmentModels(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElems,
            DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    /**
     * Delete fragments for supplied mapElem and for child ones
     * 
     * @param mapElem
     * @param dsqlMapUpdateNotificationListener
     */
    void deleteFragments(DSQLMapElem mapElem, DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    /**
     * Delete fragments for supplied mapElems
     * 
     * @param mapElem
     * @param mapElems
     * @param dsqlMapUpdateNotificationListener
     */
    void deleteFragments(DSQLMapElem mapElem, List<DSQLMapElem> mapElems,
            DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    boolean isFree(DSQLMapElem mapElem);
    
    boolean hasFragmentModels();

    int getFragmentModelsSize();
    
    boolean hasFragmentsInFragmentModels();

    boolean hasFragmentModel(DSQLMapElem mapElem);
    
    boolean hasFragmentModel(DSQLMapElem mapElem, boolean withFragments);

    FragmentModel getFragmentModel(DSQLMapElem mapElem);
    
    /**
     * Works with registerNestedVirtualFragment, which adds nested virtual fragments per element.
     * This method removes them for mapElem.
     */
    void clearNestedVirtualFragments(DSQLMapElem mapElem);

    FragmentModel getOrCreateFragmentModel(DSQLMapElem mapElem);

    boolean hasFragmentNode(DSQLMapElem mapElem, FragmentType fragmentType);

    FragmentNode getFragmentNode(DSQLMapElem mapElem, FragmentType fragmentType);

    boolean hasVirtualOrModelFragmentNode(DSQLMapElem mapElem);

    FragmentNode getVirtualOrModelFragmentNode(DSQLMapElem mapElem);

    boolean hasFragmentErrors(DSQLMapElem mapElem);

    /**
     * Whether the element's fragment has errors or warnings.
     */
    boolean hasFragmentIssues(DSQLMapElem mapElem);
    
    boolean hasFragmentErrors(DSQLMapElem mapElem, FragmentType fragmentType);

    FragmentErrors getFragmentErrors(DSQLMapElem mapElem, FragmentType fragmentType);
    
    // -------------
    // Function errors
    // -------------
    
    boolean hasUnknownFunctionErrors(String name);
    
    /**
     * Returns the elements whose fragments hold an unknown-function error for the given name.
     */
    List<DSQLMapElem> getUnknownFunctionErrorHolders(String name);
    
    // -------------
    // External Java calls
    // -------------
    
    boolean hasExternalJavaCalls();

    // -------------
    // all fragment errors
    // -------------
    
    List<FragmentErrors> getAllFragmentErrors();
    
    /**
     * Turns the collected fragment errors of the whole map into status information, reported
     * through the listener.
     */
    public void convertAllFragErrorsToStatus(DSQLMap dsqlMap,
            DsqlMapUpdateNotificationListener dsqlMapUpdateNotificationListener);

    /*
     * Register nested virtual fragment for specific mapElem.
     */
    void registerNestedVirtualFragment(DSQLMapElem mapElem, NestedVirtualFragment nestedVirtualFragment);

    void clear();

    void dispose();
}
