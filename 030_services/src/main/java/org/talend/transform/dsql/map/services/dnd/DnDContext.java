package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Paramaeters returned by checkCriterias.
 *
 */
public class DnDContext {

    /**
     * false if the criterias validating without inserting new nodes.
     */
    private boolean compatible;

    /**
     * The common ancestor
     */
    private DSQLMapElem commonAncestor;

    /**
     * the list of node to collect in input side.
     */
    private List<DSQLMapElem> inputAncestors;

    /**
     * number of occurence to collect. [i] count 1, [] count 0.
     */
    private int indexCount;

    /**
     * The list of candidate nodes.
     */
    private List<DSQLMapElem> candidates;

    /**
     * When the commonAncestor is under a group by, the assign part is not needed for the last part of the regular
     * expression. But in all case assign part must be returned for inner construction.
     */
    private boolean genAssignPart = true;

    /**
     * When the process forbid an index for a particular mapping, it could be usefull to memorize.
     */
    private int targetOffset = -1;

    /**
     * Ctor.
     */
    public DnDContext() {
        // Defaults: compatible, with no ancestor, ancestor list or candidates, and an indexCount
        // of -1, the same value as the default targetOffset.
        this(true, null, null, -1, null);
    }

    /**
     * Ctor.
     * 
     * @param compatible
     * @param commonAncestor
     * @param ancestorsIn
     * @param indexCount
     * @param candidates
     */
    public DnDContext(boolean compatible, DSQLMapElem commonAncestor, List<DSQLMapElem> ancestorsIn,
            int indexCount, List<DSQLMapElem> candidates) {
        super();
        this.compatible = compatible;
        this.commonAncestor = commonAncestor;
        // The lists are held by reference, so addAncestor and addCandidate also change the
        // caller's lists.
        this.inputAncestors = ancestorsIn;
        this.indexCount = indexCount;
        this.candidates = candidates;
    }

    /**
     * Returns .compatible
     *
     * @return .compatible
     */
    public boolean isCompatible() {
        return compatible;
    }

    /**
     * Returns .commonAncestor
     *
     * @return .commonAncestor
     */
    public DSQLMapElem getCommonAncestor() {
        return commonAncestor;
    }

    /**
     * Sets .commonAncestor with the value of commonAncestor
     *
     * @param commonAncestor
     */
    public void setCommonAncestor(DSQLMapElem commonAncestor) {
        this.commonAncestor = commonAncestor;
    }

    /**
     * Returns true if the element has input ancestors.
     *
     * @return .true if the element has input ancestors.
     */
    public boolean hasInputAncestors() {
        return inputAncestors != null && !inputAncestors.isEmpty();
    }

    /**
     * Adds an map element to the input ancestors
     *
     * @param mapElem the map element to add.
     */
    public void addAncestor(DSQLMapElem mapElem) {
        if (inputAncestors == null) {
            inputAncestors = new ArrayList<>();
        }
        // Added through DsqlDndUtils.appendMapElem, whereas candidates use a plain add.
        DsqlDndUtils.appendMapElem(inputAncestors, mapElem);
    }

    /**
     * Returns .inputAncestors
     *
     * @return .inputAncestors
     */
    public List<DSQLMapElem> getInputAncestors() {
        return inputAncestors;
    }

    /**
     * Indicates if the mapElem is a virtual ancestor, therefore registered as an input ancestor.
     *
     * @param mapElem
     * @return .true if it is a virtual ancestor, therefore registered as an input ancestor.
     */
    public boolean needToAddInAncectorsIn(DSQLMapElem mapElem) {
        // A null list gives false. An empty list gives false only for the common ancestor itself;
        // any other element gives true, even with an empty list.
        if (inputAncestors != null) {
            if (inputAncestors.isEmpty() && commonAncestor == mapElem) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if the element has candidates.
     *
     * @return .true if the element has candidates.
     */
    public boolean hasCandidates() {
        return candidates != null && !candidates.isEmpty();
    }

    /**
     * Adds a map elem to the candidates.
     *
     * @param mapElem
     */
    public void addCandidate(DSQLMapElem mapElem) {
        if (candidates == null) {
            candidates = new ArrayList<>();
        }
        // Duplicates are kept.
        candidates.add(mapElem);
    }

    /**
     * Returns .candidates
     *
     * @return .candidates
     */
    public List<DSQLMapElem> getCandidates() {
        return candidates;
    }

    /**
     * Returns .indexCount
     *
     * @return .indexCount
     */
    public int getIndexCount() {
        return indexCount;
    }

    /**
     * Returns .genAssignPart
     *
     * @return .genAssignPart
     */
    public boolean isGenAssignPart() {
        return genAssignPart;
    }

    /**
     * Sets .genAssignPart with the value of genAssignPart
     *
     * @param genAssignPart
     */
    public void setGenAssignPart(boolean genAssignPart) {
        this.genAssignPart = genAssignPart;
    }

    /**
     * Returns .targetOffset
     *
     * @return .targetOffset
     */
    public int getTargetOffset() {
        return targetOffset;
    }

    /**
     * Sets .targetOffset with the value of targetOffset
     *
     * @param targetOffset
     */
    public void setTargetOffset(int targetOffset) {
        // -1 means no offset has been set.
        this.targetOffset = targetOffset;
    }

}
