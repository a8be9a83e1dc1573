package org.talend.transform.dsql.map.editor.dnd;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Result of analysing a drag from a source map element onto a target. The lists may stay null
 * until something is added, so use hasInputAncestors/hasCandidates before iterating the getters.
 */
public class DnDContext {

    private boolean compatible;
    
    private DSQLMapElem commonAncestor;
    
    private List<DSQLMapElem> inputAncestors;
    
    private int indexCount;
    
    private List<DSQLMapElem> candidates;
    
    /**
     * Defaults to true and changes only through setGenAssignPart.
     */
    private boolean genAssignPart = true;
    
    /**
     * Stays -1 until setTargetOffset is called.
     */
    private int targetOffset = -1;
    
    public DnDContext() {
        // Default context: compatible, no common ancestor, null lists and an indexCount of -1.
        // getDndContext never produces -1 because it counts from 0.
        this(true, null, null, -1, null);
    }
    
    /**
     * Constructor 
     * @param compatible
     * @param commonAncestor
     * @param ancestorsIn
     * @param indexCount
     * @param candidates
     */
    public DnDContext(boolean compatible, DSQLMapElem commonAncestor, List<DSQLMapElem> ancestorsIn, int indexCount, List<DSQLMapElem> candidates) {
        this.compatible = compatible;
        this.commonAncestor = commonAncestor;
        this.inputAncestors = ancestorsIn;
        this.indexCount = indexCount;
        this.candidates = candidates;
    }

    /**
     * Getter for compatible.
     * @return the compatible
     */
    public boolean isCompatible() {
        return this.compatible;
    }
    
    /**
     * Getter for commonAncestor.
     * @return the commonAncestor
     */
    public DSQLMapElem getCommonAncestor() {
        return this.commonAncestor;
    }
    
    /**
     * Sets the commonAncestor.
     * @param commonAncestor the commonAncestor to set
     */
    public void setCommonAncestor(DSQLMapElem commonAncestor) {
        this.commonAncestor = commonAncestor;
    }

    /**
     * Indicates if this DndContext has input ancestors
     * @return
     */
    public boolean hasInputAncestors() {
        if (this.inputAncestors != null && !this.inputAncestors.isEmpty()) {
            return true;
        }
        return false;
    }
    /**
     * Appends a mapElem to the ancestorsIn list 
     * @param mapElem
     */
    public void addAncestor(DSQLMapElem mapElem) {
        // Created lazily. A list passed to the constructor is kept as is, so additions go into the
        // caller's list.
        if (this.inputAncestors == null) {
            this.inputAncestors = new ArrayList<DSQLMapElem>();
        }
        // Skipped when mapElem is the current last element or is wrapped by it (alias or
        // group-as), so repeated calls with the same element add it once.
        DsqlDndUtils.appendMapElem(this.inputAncestors, mapElem);
    }
    
    /**
     * Getter for inputAncestors.
     * @return the inputAncestors
     */
    public List<DSQLMapElem> getInputAncestors() {
        return this.inputAncestors;
    }
    
    /**
     * Indicates if the mapElem must be added in the ancestors list 
     * @param mapElem
     * @return
     */
    public boolean needToAddInAncectorsIn(DSQLMapElem mapElem) {
        // False when no ancestor list exists. With an empty list, the common ancestor itself (same
        // instance) is not added because it already leads the path. Every other element returns
        // true, including duplicates.
        if (this.inputAncestors != null) {
            if (this.inputAncestors.isEmpty() && this.commonAncestor == mapElem) {
                // Common ancestor is already at first position
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Indicates if this DndContext has candidates
     * @return
     */
    public boolean hasCandidates() {
        if (this.candidates != null && !this.candidates.isEmpty()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * @param mapElem
     */
    public void addCandidate(DSQLMapElem mapElem) {
        if (this.candidates == null) {
            this.candidates = new ArrayList<DSQLMapElem>();
        }
        // Unlike addAncestor, this has no duplicate check.
        this.candidates.add(mapElem);
    }

    /**
     * Getter for candidates.
     * @return the candidates
     */
    public List<DSQLMapElem> getCandidates() {
        return this.candidates;
    }

    /**
     * Getter for indexCount.
     * @return the indexCount
     */
    public int getIndexCount() {
        return this.indexCount;
    }
    /**
     * Getter for genAssignPart.
     * @return the genAssignPart
     */
    public boolean isGenAssignPart() {
        return this.genAssignPart;
    }

    /**
     * Sets the genAssignPart.
     * @param genAssignPart the genAssignPart to set
     */
    public void setGenAssignPart(boolean genAssignPart) {
        this.genAssignPart = genAssignPart;
    }

    /** 
     * Getter for targetOffset.
     * @return the targetOffset
     */
    public int getTargetOffset() {
        return this.targetOffset;
    }

    /**
     * Sets the targetOffset.
     * @param targetOffset the targetOffset to set
     */
    public void setTargetOffset(int targetOffset) {
        this.targetOffset = targetOffset;
    }
    
}
