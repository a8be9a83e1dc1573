package org.talend.transform.dsql.map.services.paramexprs.operations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Model class wrapping information about holders of a parameterized expression.
 *
 */
public class ParamExprHolders {

    /**
     * Stays null until setup finds at least one holder.
     */
    private List<DSQLMapElem> holders;

    private DSQLMapElem commonAncestor;

    private HoldersProvider holdersProvider;

    /**
     * Creates a parameterized expression holders model object.
     * <p>
     * Use {@link HoldersProviders} static utility class to get {@link HoldersProvider} standard instances.
     * 
     * @param holdersProvider - an object to compute the holders set.
     */
    public ParamExprHolders(HoldersProvider holdersProvider) {
        this.holdersProvider = holdersProvider;
    }

    /**
     * Sets up parameterized expression holders.
     * 
     * @param paramExprName - the parameterized expression name
     * @param dsqlMapServices - the DSQL map services entry point
     */
    public void setup(String paramExprName, DsqlMapServices dsqlMapServices) {
        // A null or empty provider result leaves both fields untouched, so a later setup that
        // finds nothing keeps the values from an earlier one.
        Collection<DSQLMapElem> initialHolders = this.holdersProvider.getHolders(paramExprName, dsqlMapServices);
        if (initialHolders != null && !initialHolders.isEmpty()) {
            // Copied into a List; getCommonAncestor gets the copy, not the provider's own
            // collection.
            List<DSQLMapElem> tempHolders = new ArrayList<DSQLMapElem>(initialHolders);
            // Starts empty; what getCommonAncestor leaves in it is the list that getHolders
            // returns.
            this.holders = new ArrayList<DSQLMapElem>();
            // Compute the list of parameterized expressions holders and find if a common ancestor exists
            this.commonAncestor = DSQLMapModelUtils.getCommonAncestor(tempHolders, this.holders);
        }
    }

    /**
     * Checks if parameterized expressions holders have a common ancestor.
     * 
     * @return true if parameterized expressions holders have a common ancestor, false otherwise.
     */
    public boolean hasCommonAncestor() {
        if (this.commonAncestor != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the common ancestor of parameterized expressions holders.
     * 
     * @return the common ancestor of parameterized expressions holders.
     */
    public DSQLMapElem getCommonAncestor() {
        return this.commonAncestor;
    }

    /**
     * Checks if several parameterized expressions holders exist.
     * 
     * @return true if several parameterized expressions holders exist, false otherwise.
     */
    public boolean hasMultiHolders() {
        // A single holder, no holder, or a setup that found nothing all give false.
        if (this.holders != null && this.holders.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Gets the holders of the parameterized expressions.
     * 
     * @return the list of parameterized expressions holders.
     */
    public List<DSQLMapElem> getHolders() {
        // May return null when setup found no holders or was never called.
        return this.holders;
    }

    /**
     * Static utility interface to compute parameterized expression holders.
     *
     */
    public interface HoldersProvider {

        /**
         * Returns a collection of holders for the parameterized expression.
         * 
         * @param paramExprName - the parameterized expression name
         * @param dsqlMapServices - the DSQL map services entry point
         */
        public Collection<DSQLMapElem> getHolders(String paramExprName, DsqlMapServices dsqlMapServices);
    }

}
