package org.talend.transform.flattener.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a node tree under a REMNode root and indexes it, so nodes can be found by uid, original
 * path or Avro location. The constructor walks the tree once and fills a uid-indexed array and two
 * path maps, one for primitive nodes and one for the rest. Path lookups read those maps first,
 * then fall back to a depth-first search whose hits are stored. Beyond lookup, the model finds the
 * pivot marked in the tree and can hold a reference pivot. For a model built around one output, it
 * also holds the source output node and its copy.
 */
public class RepeatableElementModel implements FlatteningModel {

    private REMNode _root;
    private REMNode _referencePivot;
    private REMNode _referenceOutput;
    private REMNode _outputNode;
    /**
     * Supplied by the caller and only returned here; this class does not compute it.
     */
    private int _totalPrimitiveNumber;

    /**
     * Counts the nodes visited by populateCaches. It can be less than the array capacity returned
     * by getMaxSize.
     */
    private int _size = 0;

    // Caches and maps
    private Map<String, FlattenNode> _cache = new HashMap<String, FlattenNode>();
    /**
     * Keyed by original path; when two primitives share a path, the one visited later replaces the
     * earlier.
     */
    private Map<String, PrimitiveNode> _primitiveCache = new HashMap<String, PrimitiveNode>();

    // uid to node
    private FlattenNode[] _uid2node;

    public RepeatableElementModel(REMNode root, int maxSize, int totalPrimitiveNumber) {
        super();
        _root = root;
        _totalPrimitiveNumber = totalPrimitiveNumber;
        // maxSize must exceed every uid in the tree, or populateCaches throws
        // ArrayIndexOutOfBoundsException.
        buildCaches(root, maxSize);
    }

    public int getTotalNbrOfPrimitives() {
        return _totalPrimitiveNumber;
    }
    
    /**
     * True only once setReferenceOutput has stored a non-null source output, as MultiREMBuilder
     * does for each model it builds.
     */
    public boolean isOutput() {
        if (_referenceOutput != null) {
            return true;
        }
        return false;
    }

    private void buildCaches(REMNode root, int maxSize) {
        _uid2node = new FlattenNode[maxSize];
        populateCaches(root);
    }

    private void populateCaches(FlattenNode node) {
        // Pre-order walk: each node goes in its uid slot. A repeated uid overwrites the slot, yet
        // _size still counts both nodes.
        _uid2node[node.getUID()] = node;
        _size++;
        if (node instanceof PrimitiveNode) {
            _primitiveCache.put(node.getOriginalPath(), (PrimitiveNode) node);
        } else {
            _cache.put(node.getOriginalPath(), node);
        }
        for (int i = 0; i < node.getChildrenSize(); i++) {
            populateCaches(node.getChild(i));
        }
    }

    /**** Accessors and utilities ****/
    public int getSize() {
        return _size;
    }

    public int getMaxSize() {
        // Array capacity, not node count. MultiREMBuilder passes it to each output model so the
        // copied nodes, which keep their uids, still fit.
        return _uid2node.length;
    }

    public REMNode getRoot() {
        return _root;
    }

    public <T> T accept(REMVisitor<T> visitor) {
        return _root.accept(visitor);
    }

    public FlattenNode findNodeWithUID(int uid) {
        // No bounds check: a uid outside 0..maxSize-1 throws, and an unused slot returns null.
        return _uid2node[uid];
    }

    public FlattenNode findNodeWithAvroLoc(String avroLoc) {
        return findNodeWithAvroLoc(_root, avroLoc);
    }

    /**
     * Depth-first, pre-order: the first node whose Avro location equals avroLoc wins, and null
     * means no match. Results are not cached.
     */
    private FlattenNode findNodeWithAvroLoc(FlattenNode node, String avroLoc) {
        if (node.getAvroLoc().equals(avroLoc)) {
            return node;
        } else {
            for (int i = 0; i < node.getChildrenSize(); i++) {
                FlattenNode theNode = findNodeWithAvroLoc(node.getChild(i), avroLoc);
                if (theNode != null) {
                    return theNode;
                }
            }
        }
        return null;
    }

    public FlattenNode findNodeWithPath(String path) {
        // A miss falls back to a full search, and a found node is cached. Absent paths are not
        // cached, so each repeat searches again. The search matches primitives too, so a primitive
        // can end up in _cache.
        FlattenNode node = _cache.get(path);
        if (node == null) {
            node = findNodeWithPath(_root, path);
            if (node != null) {
                _cache.put(path, node);
            }
        }
        return node;
    }

    private FlattenNode findNodeWithPath(FlattenNode node, String path) {
        if (node.getOriginalPath().equals(path)) {
            return node;
        } else {
            for (int i = 0; i < node.getChildrenSize(); i++) {
                FlattenNode theNode = findNodeWithPath(node.getChild(i), path);
                if (theNode != null) {
                    return theNode;
                }
            }
        }
        return null;
    }

    public PrimitiveNode findPrimitiveNodeWithPath(String path) {
        FlattenNode node = _primitiveCache.get(path);
        if (node == null) {
            node = findPrimitiveNodeWithPath(_root, path);
            if (node != null) {
                _primitiveCache.put(path, (PrimitiveNode) node);
            }
        }
        return (PrimitiveNode) node;
    }

    private PrimitiveNode findPrimitiveNodeWithPath(FlattenNode node, String path) {
        // Only a PrimitiveNode can match, so a non-primitive node with the same path is passed
        // over and its children are searched.
        if (node instanceof PrimitiveNode && node.getOriginalPath().equals(path)) {
            return (PrimitiveNode) node;
        } else {
            for (int i = 0; i < node.getChildrenSize(); i++) {
                PrimitiveNode theNode = findPrimitiveNodeWithPath(node.getChild(i), path);
                if (theNode != null) {
                    return theNode;
                }
            }
        }
        return null;
    }

    public boolean hasPivot() {
        // Reads only the root's isInPivot flag.
        return _root.isInPivot();
    }

    public REMNode getPivot() {
        if (_root.isInPivot()) {
            return getPivot(_root, _root);
        }
        return null;
    }

    /**
     * At each level it follows the first child marked isInPivot and keeps the deepest repeatable
     * element seen on that chain. Example: root, then an in-pivot record, then an in-pivot
     * repeatable array, then an in-pivot primitive gives the array. If no child on the chain is
     * repeatable, the root is returned.
     */
    private REMNode getPivot(REMNode selectedPivot, FlattenNode node) {
        for (int i = 0; i < node.getChildrenSize(); i++) {
            FlattenNode child = node.getChild(i);
            if (child.isInPivot()) {
                if (child.isRepeatableElement()) {
                    selectedPivot = (REMNode) child;
                }
                return getPivot(selectedPivot, child);
            }
        }
        return selectedPivot;
    }

    public void setReferencePivot(REMNode refPivot) {
        _referencePivot = refPivot;
    }

    public boolean hasReferencePivot() {
        if (_referencePivot != null) {
            return true;
        }
        return false;
    }

    public REMNode getReferencePivot() {
        return _referencePivot;
    }

    public void setReferenceOutput(REMNode refOutput, REMNode outputNode) {
        _referenceOutput = refOutput;
        _outputNode = outputNode;
    }

    public boolean hasReferenceOutput() {
        if (_referenceOutput != null) {
            return true;
        }
        return false;
    }

    public REMNode getReferenceOutput() {
        return _referenceOutput;
    }

    public REMNode getOutputNode() {
        return _outputNode;
    }

    public List<REMNode> collectOutputs(final boolean onlyValid) {
        List<REMNode> outputs = new ArrayList<REMNode>();
        REMNodeCollector collector = new REMNodeCollector(new REMNodeCollector.Collector() {

            @Override
            public boolean collect(REMNode node, REMNode.AvroType type) {
                // Non-output nodes are never collected. With onlyValid set, an output is kept only
                // if isValidOutput is true.
                if (node.isOutput() == false) {
                    return false;
                }
                if (onlyValid) {
                    return node.isValidOutput();
                }
                return true;
            }
        });
        accept(collector);
        outputs.addAll(collector.getCollectedNodes());
        return outputs;
    }

    public void validateOutputs() {
        // Skipped for a model built around a single output. Otherwise MultiOutputValidator visits
        // the whole tree from the root.
        if (isOutput()) {
            return;
        }
        MultiOutputValidator validator = new MultiOutputValidator();
        _root.accept(validator);
    }
}
