/*
 * A node of the analysis tree. It keeps the Avro kind, location, column count, loop bounds and
 * union facts set by the builder, and derives row counts and weight factors by multiplying along
 * the parent chain. Rows, herited rows and the herited weight factor are computed on first request
 * and cached in NaN-initialised fields. Later changes to maxOccurs, weight factors, parents or the
 * default row count are therefore not seen. Each node owns its FlatteningParams, and apply and
 * exportAsString walk the subtree in pre-order, children in insertion order.
 */
package org.talend.transform.avro.flattener.analysis;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.FlattenerUtils;
import org.talend.transform.avro.flattener.FlatteningParams;
import org.talend.transform.avro.flattener.rules.FlatteningRuleParams;
import org.talend.transform.avro.flattener.rules.IFlatteningRule;

public class AnalysisModelNode {

	public enum AvroType {
		RECORD, 
		ARRAY,
		MAP,
		UNION 
	};
	
	public enum LoopType {
		COMPLEX,  // record or union
		PRIMITIVE // primitive
	};
	
    private AvroType _avroType;
    private LoopType _loopType;
    private String _avroLoc;
    private Schema _parentRecordSchema;
    
    /**
     * -1 until set; the builder gives the root 0 and each linked child its parent's depth plus
     * one.
     */
    private int _depth = -1;
    private int _loopDepth = 0;
    
    // Number of primitive columns held directly by this node
    private double _columns = 0;
    
    /**
     * -1 unless setMaxOccurs is called; initRows treats any negative value as an unbounded loop.
     */
    private int _maxOccurs = -1;
    /**
     * -1 except on union nodes, where the builder stores the alternative count excluding null.
     */
    private int _nbrOfAlternatives = -1;
    
    /**
     * 1 except on children of a kept union, which get 1/n.
     */
    private double _weightFactor = 1;
    /**
     * NaN marks "not computed yet"; it is filled by getHeritedWeightFactor.
     */
    private double _heritedWeightFactor = Double.NaN;
    
    /**
     * NaN marks "not computed yet"; it is filled on the first getRows call.
     */
    private double _rows = Double.NaN;
    private double _heritedRows = Double.NaN;
    
    // Branch stats: total stats for subbranch if any or total stats for node (including self node)
    private double _branchRows = 0.0;
    private double _branchColumns = 0.0;
    
    private FlatteningParams _flatteningParams;
    
    private AnalysisModelNode _parent;
    private List<AnalysisModelNode> _children = new ArrayList<AnalysisModelNode>();
    
    /**
     * Field separator used by exportAsString.
     */
    private final static String SEP = ";";
    
    public AnalysisModelNode(AvroType avroType) {
        this(avroType, null);
    }
    
    public AnalysisModelNode(AvroType avroType, LoopType loopType) {
        _avroType = avroType;
        _loopType = loopType;
        _flatteningParams = new FlatteningParams();
    }
    
    /**********************************
     * Basic methods
     **********************************/
    
    public AvroType getAvroType() {
        return _avroType;
    }
    
    public LoopType getLoopType() {
        return _loopType;
    }
    
    public boolean isRoot() {
    	if (_parent == null) {
    		return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Return root node of this node hierarchy
     * @return
     */
    public AnalysisModelNode getRoot() {
        // Follows parent links upward and returns the topmost ancestor.
        if (isRoot()) {
            return this;
        } else {
            AnalysisModelNode parent = getParent();
            while(parent != null && parent.getParent() != null) {
                parent = parent.getParent();
            }

            return parent;
        }
    }
    
    public void addChild(AnalysisModelNode child) {
        _children.add(child);
    }
    
    public void removeChild(AnalysisModelNode child) {
        // No equals is defined in this class, so List.remove drops the first entry that is this
        // exact instance.
        _children.remove(child);
    }
    
    public boolean hasChildren() {
        return !_children.isEmpty();
    }
    
    public boolean isLeaf() {
        return _children.isEmpty();
    }
    
    public int getChildrenSize() {
        return _children.size();
    }
    
    public AnalysisModelNode getChild(int index) {
        return _children.get(index);
    }
    
    public boolean hasParent() {
    	if (_parent != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public AnalysisModelNode getParent() {
        return _parent;
    }
    
    public void setParent(AnalysisModelNode parent) {
        _parent = parent;
    }
    
    /**
     * Only ARRAY and MAP count as loops; unions and records never do, whatever _loopType holds.
     */
    public boolean isLoop() {
        if (_avroType == AvroType.ARRAY || _avroType == AvroType.MAP) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isComplexLoop() {
        if (isLoop() && getLoopType() == LoopType.COMPLEX) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Return record schema that contains array (if current node is an array node)
     * @return
     */
    public Schema getParentRecordSchema() {
        return _parentRecordSchema;
    }
    
    public void setParentRecordSchema(Schema parentSchema) {
        _parentRecordSchema = parentSchema;
    }
    
    public String getAvroLoc() {
    	return _avroLoc;
    }
    
    public void setAvroLoc(String avroLoc) {
        _avroLoc = avroLoc;
    }
    
    public int getDepth() {
        return _depth;
    }
    
    public void setDepth(int depth) {
        _depth = depth;
    }
    
    public int getLoopDepth() {
        return _loopDepth;
    }
    
    public void setLoopDepth(int loopDepth) {
        _loopDepth = loopDepth;
    }
    
    public double getColumns() {
        return _columns;
    }
    
    public void setColumns(double columns) {
        _columns = columns;
    }
    
    public void incrementColumns(double nbr) {
        _columns += nbr;
    }
    
    public void setMaxOccurs(int maxOccurs) {
        _maxOccurs = maxOccurs;
    }
    
    public int getMaxOccurs() {
        return _maxOccurs;
    }
    
    public int getNbrOfAlternatives() {
        return _nbrOfAlternatives;
    }
    
    public void setNbrOfAlternatives(int nbrOfAlternatives) {
        _nbrOfAlternatives = nbrOfAlternatives;
    }
    
    public double getHeritedWeightFactor() {
        // Product of this node's factor and every ancestor's; e.g. a 0.5 alternative inside a 1/3
        // alternative gives about 0.1667. Each ancestor caches its own value along the way.
        if (Double.isNaN(_heritedWeightFactor)) {
            _heritedWeightFactor= getWeightFactor();
            if (_parent != null) {
                _heritedWeightFactor *= _parent.getHeritedWeightFactor();
            }
        }
        return _heritedWeightFactor;
    }
    
    /**
     * Proportion of data in the current node, default is 1 (e.g. for nodes that are not union alternatives)
     * @return
     */
    public double getWeightFactor() {
        return _weightFactor;
    }
    
    public void setWeightFactor(double weightFactor) {
        _weightFactor = weightFactor;
    }
    
    /**
     * Return number of rows at this node if it is a loop node (array or map) else return 1
     * @param defaultRows: value of rows if this node is an unbounded array.
     * @return
     */
    public double getRows(double defaultRows) {
        // The first call fixes the value: a later call with a different defaultRows still returns
        // the cached result.
        if (Double.isNaN(_rows)) {
        	_rows = initRows(defaultRows);
        }
        return _rows;
    }
    
    public double getRows() {
    	// NaN makes unbounded loops fall back to WeightAnalysisParams.DEFAULT_UNBOUNDED_LOOP_ROWS.
    	return getRows(Double.NaN);    	
    }
    
    private double initRows(double defaultRows) {
    	
    	double rows;
    	
        if (isLoop()) { // array or map
            int maxOccurs = getMaxOccurs();
            
            // Example: maxOccurs 5 gives 5 rows, while -1 gives defaultRows or the constant. A
            // value of 0 gives 1, not 0, so products along the chain never drop to zero.
            if (maxOccurs < 0) {
            	if (Double.isNaN(defaultRows)) {
            		rows = WeightAnalysisParams.DEFAULT_UNBOUNDED_LOOP_ROWS; // negative means that array size is not bounded in which case we arbitrarily set rows to 1000
            	} else {
            		rows = defaultRows;
            	}
            } else if (maxOccurs > 0) {
                rows = maxOccurs; // max occurs is set for the array
            } else {
            	rows = 1.0; // max occurs is equal to 0
            }
            
        } else {
        	// Non-loop nodes act as a factor of 1 in the herited row product.
        	rows = 1.0;
        }
        
        return rows;
    }
    
    public double getHeritedRows() {
    	return getHeritedRows(Double.NaN);
    }
    
    public double getHeritedRows(double defaultRows) {
        // Product of rows over this node and all ancestors; e.g. an array with maxOccurs 3 inside
        // one with maxOccurs 5 gives 15, and any record beneath it also gets 15. An ancestor that
        // was already cached keeps its earlier value, even if defaultRows differs now.
        if (Double.isNaN(_heritedRows)) {
        	_heritedRows = getRows(defaultRows);
            if (_parent != null) {
            	_heritedRows *= _parent.getHeritedRows(defaultRows);
            }
        }
        return _heritedRows;
    }
    
    public double getBranchRows() {
        return _branchRows;
    }
    
    public void setBranchRows(double branchRows) {
        _branchRows = branchRows;
    }
    
    public double getBranchColumns() {
        return _branchColumns;
    }
    
    public void setBranchColumns(double branchColumns) {
        _branchColumns = branchColumns;
    }
    
    public FlatteningParams getFlatteningParams() {
        return _flatteningParams;
    }
    
    /**********************************
     * Enhancement methods
     **********************************/
    
    /**
     * Apply rule to this node if relevant and recursively to each child
     */
    public void apply(IFlatteningRule rule, FlatteningRuleParams params) {
        
        // Pre-order: this node is handled before its children, and the same params object is
        // shared by every call.
        if (rule.isRelevant(this, params)) {
            rule.apply(this, params);
        }
        
        for (AnalysisModelNode child : _children) {
            child.apply(rule, params);
        }
    }
    
    
    /**********************************
     * Import/export methods
     **********************************/
    
    public void exportAsString(StringBuilder buf) {
    	exportAsString(buf, false);
    }
    
    public void exportAsString(StringBuilder buf, boolean fullExport) {
        // Writes one line per node, separated by ";": depth, location, type, columns, then loop
        // type, loop depth and maxOccurs ("-" for non-loops), the alternative count ("-" for
        // non-unions) and the weight factor. fullExport also appends the FlatteningParams fields.
        buf.append(_depth);
        buf.append(SEP);
        buf.append(_avroLoc);
        buf.append(SEP);
        buf.append(_avroType);
        buf.append(SEP);
        buf.append(FlattenerUtils.formatNumberAsString(_columns));
        buf.append(SEP);
        buf.append(isLoop() ? _loopType : "-");
        buf.append(SEP);
        buf.append(isLoop() ? _loopDepth : "-");
        buf.append(SEP);
        buf.append(isLoop() ? _maxOccurs : "-");
        buf.append(SEP);
        buf.append(_avroType == AvroType.UNION ? _nbrOfAlternatives : "-");
        buf.append(SEP);
        buf.append(FlattenerUtils.formatNumberAsString(_weightFactor));

        if (fullExport) {
            buf.append(SEP);
            _flatteningParams.exportAsString(buf, SEP);
        }
        
        buf.append("\n");
        
        // Children follow their parent, so the leading depth value shows the nesting.
        for (AnalysisModelNode child : _children) {
            child.exportAsString(buf, fullExport);
        }
    }
}
