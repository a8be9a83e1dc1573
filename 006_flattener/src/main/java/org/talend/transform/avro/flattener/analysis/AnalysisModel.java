/*
 * Holds the analysis tree built from an Avro schema, plus a map from location string to node, the
 * deepest loop depth seen, and two weight estimates. The constructor walks the whole tree once to
 * fill the map and the maximum loop depth. Nodes added to the tree later are found only by the
 * slower recursive search in findNode, which then caches them. Both weights start as NaN and must
 * be set, as the builder does, before getDefaultWeightRatio is called.
 */
package org.talend.transform.avro.flattener.analysis;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.avro.flattener.FlatteningParams;
import org.talend.transform.avro.flattener.Messages;

public class AnalysisModel {

    private AnalysisModelNode _root;
    /**
     * NaN means "not set yet"; getDefaultWeightRatio refuses to divide until both weights have
     * been assigned.
     */
    private double _initialWeight = Double.NaN;
    private double _defaultFinalWeight = Double.NaN;
    private int _maxLoopDepth = 0;

    /**
     * Keyed by location; if two nodes share a location, the one visited later in the pre-order
     * walk overwrites the earlier one.
     */
    private Map<String, AnalysisModelNode> _cache = new HashMap<>();
    
    public AnalysisModel(AnalysisModelNode root) {
    	_root = root;
    	buildCache(root);
    }
    
    public void resetFlatteningParams() {
    	resetFlatteningParams(_root);
    }
    
    /**
     * Recurses over the whole subtree, so every node's FlatteningParams is reset, not only the
     * root's.
     */
    private void resetFlatteningParams(AnalysisModelNode node) {
    	FlatteningParams params = node.getFlatteningParams();
    	params.reset();
    	
    	for (int i=0; i < node.getChildrenSize(); i++) {
    		resetFlatteningParams(node.getChild(i));
    	}
    } 
    
    private void buildCache(AnalysisModelNode root) {
    	populateCache(root);
    }
    
    private void populateCache(AnalysisModelNode node) {
    	_cache.put(node.getAvroLoc(), node);
    	
    	// Stays 0 when every node in the tree has loop depth 0.
    	_maxLoopDepth = Math.max(_maxLoopDepth, node.getLoopDepth());
    	
        for (int i=0; i < node.getChildrenSize(); i++) {
        	populateCache(node.getChild(i));
        }
    }
    
    /**********************************
     * Basic methods
     **********************************/
    
    public AnalysisModelNode getRoot() {
    	return _root;
    }
    
    public AnalysisModelNode findNode(String avroLoc) {
        
    	// On a miss, a full pre-order search runs and only a hit is cached, so repeated lookups of
    	// an unknown location repeat the full walk each time.
    	AnalysisModelNode node = _cache.get(avroLoc);
        
        if (node == null) {
        	node = findNode(_root, avroLoc);
        	
        	if (node != null) {
        		_cache.put(avroLoc, node);
        	}
        }
        
        return node;
    }
    
    /**
     * Find and return specified node or null if it does not exist
     * @param avroLoc
     * @return
     */
    private AnalysisModelNode findNode(AnalysisModelNode node, String avroLoc) {
        
        // Pre-order, children in list order: the first matching node found is returned.
        if (node.getAvroLoc().equals(avroLoc)) {
            return node;
        }
        
        for (int i=0; i < node.getChildrenSize(); i++) {
            AnalysisModelNode theNode = findNode(node.getChild(i), avroLoc);
            
            if (theNode != null) {
                return theNode;
            }
        }
        return null;
    }
    
    public int getMaxLoopDepth() {
        return _maxLoopDepth;
    }
    
    /**********************************
     * Weight related methods
     **********************************/
    
    public double getInitialWeight() {
        return _initialWeight;
    }
    
    public void setInitialWeight(double initialWeight) {
        _initialWeight = initialWeight;
    }
    
    public double getDefaultFinalWeight() {
        return _defaultFinalWeight;
    }
    
    public void setDefaultFinalWeight(double finalWeight) {
        _defaultFinalWeight = finalWeight;
    }
    
    public double getDefaultWeightRatio() {
        if (Double.isNaN(_initialWeight) || Double.isNaN(_defaultFinalWeight)) {
            throw new UnsupportedOperationException(Messages.getMessage("AnalysisModel.defaultWeightRatioError"));
        }
        // Example: an initial weight of 10 and a final weight of 40 give 4.0.
        return _defaultFinalWeight / _initialWeight;
    }
}
