/*
 * Describes one flattened output column: its Avro type or schema, its metadata, and the source
 * location and path it came from. Its name comes from a leaf ColumnNameNode and its parents.
 * getName joins the whole chain, while getReducedName stops at a root node, which is either preset
 * or found by lookForNearestAncestor. reduceNameLength copies the chain once and builds a
 * NameReducer over it, which later calls reuse.
 */
package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

public class Column {

    /**
     * Upper bound for reduced names; it is null until lookForNearestAncestor sets it, and
     * reduceNameLength swaps it for its copy.
     */
    private ColumnNameNode rootColumnNameNode;

    private ColumnNameNode leafColumnNameNode;

    private String _name;

    private Schema.Type _type;

    private Schema _schema;

    private Object _defaultVal;

    private String _doc;

    private int _size = -1;

    private List<String> _symbols;

    private String _sourceAvroLoc;

    private String _sourceOriginalPath;

    private MaxOccursContext _maxOccursContext;

    private boolean _mapKey = false;

    private boolean _mapValue = false;

    private Map<String, Object> _props = new HashMap<String, Object>();

    private boolean _discardInvisible;

    /**
     * Built on the first reduceNameLength call and reused, so removals add up across calls.
     */
    private NameReducer reducer;

    private boolean outOfSize;

    public Column(ColumnNameNode node, Schema.Type type) {
        this.leafColumnNameNode = node;
        _type = type;
    }

    public Column(ColumnNameNode node, Schema schema) {
        this(node, schema.getType());
        _schema = schema;
    }

    public boolean isDiscardInvisible() {
        return _discardInvisible;
    }

    public void setDiscardInvisible(boolean discardInvisible) {
        this._discardInvisible = discardInvisible;
    }

    /**
     * Without a root, a construct leaf is named from its nearest plain, visible ancestor, which it
     * also stores as root, or gets the full name if there is none; any other leaf uses only its
     * own name.
     */
    public String getReducedName() {
        if (rootColumnNameNode == null) {
            if (leafColumnNameNode.isConstructNode()) {
                if (lookForNearestAncestor()) {
                    return getReducedName(rootColumnNameNode, leafColumnNameNode);
                } else {
                    return getFullName(leafColumnNameNode);
                }
            } else {
                return leafColumnNameNode.getName();
            }
        }
        return getReducedName(rootColumnNameNode, leafColumnNameNode);
    }

    /**
     * Walks up from toNode, prepending each visible name with "_" between names, and stops after
     * fromNode or at the tree root. For root -> a -> b (invisible) -> c, going from a to c gives
     * "a_c".
     */
    protected String getReducedName(ColumnNameNode fromNode, ColumnNameNode toNode) {
        StringBuilder sb = new StringBuilder();
        boolean inserted = false;
        for (ColumnNameNode node = toNode; node != null && !node.isRoot(); node = node.getParent()) {
            if (!node.isInvisibleNode()) {
                if (inserted) {
                    sb.insert(0, "_");
                }
                sb.insert(0, node.getName());
                inserted = true;
            }
            if (node == fromNode) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Climbs from the root, or from the leaf when no root is set, so a second call starts above
     * the previous result.
     */
    public boolean lookForNearestAncestor() {
        ColumnNameNode node = rootColumnNameNode == null ? this.leafColumnNameNode : rootColumnNameNode;
        ColumnNameNode candidateNode = null;
        while (node != null && !node.isRoot()) {
            node = node.getParent();
            if (!node.isConstructNode() && !node.isInvisibleNode() && !node.isRoot()) {
                candidateNode = node;
                break;
            }
        }
        if (candidateNode != null) {
            rootColumnNameNode = candidateNode;
            return true;
        } else {
            return false;
        }
    }

    /**
     * If name not set, then generate name from column name node.
     */
    public String getName() {
        // A name set through setName takes precedence over the generated one.
        return _name != null ? _name : getFullName(leafColumnNameNode);
    }

    private String getFullName(ColumnNameNode node) {
        return generateFullName(node, isDiscardInvisible());
    }

    /**
     * Runs up to the tree root and keeps invisible nodes unless discardInvisible is set, so a -> b
     * (invisible) -> c gives "a_b_c" or "a_c".
     */
    private String generateFullName(ColumnNameNode columnNameNode, boolean discardInvisible) {
        StringBuilder sb = new StringBuilder();
        boolean inserted = false;
        for (ColumnNameNode node = columnNameNode; node != null && !node.isRoot(); node = node.getParent()) {
            if (!discardInvisible || !node.isInvisibleNode()) {
                if (inserted) {
                    sb.insert(0, "_");
                }
                sb.insert(0, node.getName());
                inserted = true;
            }
        }
        return sb.toString();
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * Removes one character at a time and returns false at the first failed removal; characters
     * already removed stay removed.
     */
    public boolean reduceNameLength(int nbrToRemove) {
        if (reducer == null) {
            // replace the ancestors of the leaf by copies so that reducing does not alter shared nodes
            ColumnNameNode newRootColNameNode = null;
            ColumnNameNode oldLeafNode = leafColumnNameNode;
            ColumnNameNode newLeafNode = leafColumnNameNode;
            // The leaf keeps its identity but is relinked to copies of its ancestors. If the old
            // root is not among those ancestors, the root becomes null.
            while (oldLeafNode != null && oldLeafNode.hasParent()) {
                ColumnNameNode oldParent = oldLeafNode.getParent();
                ColumnNameNode newParent = oldParent.copy();
                newLeafNode.setParent(newParent);
                oldLeafNode = oldParent;
                newLeafNode = newParent;
                if (oldLeafNode == rootColumnNameNode) {
                    newRootColNameNode = newParent;
                }
            }
            this.rootColumnNameNode = newRootColNameNode;

            // The nodes are collected top first, from the root, or from just below the tree root,
            // down to the leaf.
            List<ColumnNameNode> nodes = new ArrayList<ColumnNameNode>();
            for (ColumnNameNode node = leafColumnNameNode; node != null && !node.isRoot();
                    node = node.getParent()) {

                if (!isDiscardInvisible() || !node.isInvisibleNode()) {
                    nodes.add(0, node);
                }

                if (node == rootColumnNameNode) {
                    break;
                }
            }
            reducer = new NameReducer(nodes.toArray(new ColumnNameNode[nodes.size()]));
        }
        for (int i = 0; i < nbrToRemove; ++i) {
            boolean result = reducer.removeOneChar();
            if (!result) {
                return false;
            }
        }
        return true;
    }

    public Schema.Type getType() {
        return _type;
    }

    public boolean hasSchema() {
        if (_schema != null) {
            return true;
        } else {
            return false;
        }
    }

    public Schema getSchema() {
        return _schema;
    }

    public void addProp(String key, Object value) {
        _props.put(key, value);
    }

    public Map<String, Object> getProps() {
        return Collections.unmodifiableMap(_props);
    }

    public Object getDefaultVal() {
        return _defaultVal;
    }

    public void setDefaultVal(Object defaultVal) {
        this._defaultVal = defaultVal;
    }

    public String getDoc() {
        return _doc;
    }

    public void setDoc(String doc) {
        this._doc = doc;
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int fixedSize) {
        this._size = fixedSize;
    }

    public void setSymbols(List<String> enumSymbols) {
        this._symbols = enumSymbols;
    }

    /**
     * Returns a new array, which is empty when no symbols were set.
     */
    public String[] getSymbols() {
        return _symbols == null ? new String[0] : _symbols.toArray(new String[_symbols.size()]);
    }

    public String getSourceAvroLoc() {
        return _sourceAvroLoc;
    }

    public void setSourceAvroLoc(String sourceAvroLoc) {
        this._sourceAvroLoc = sourceAvroLoc;
    }

    /**
     * The map key is checked before the map value. A key column with path "/r/m/entry" gives
     * "/r/m/entry/key".
     */
    public String getSourceOriginalPath() {
        if (isMapKey()) {
            return new StringBuilder(String.valueOf(_sourceOriginalPath)).append("/").append("key")
                    .toString();
        } else if (isMapValue()) {
            return new StringBuilder(String.valueOf(_sourceOriginalPath)).append("/")
                    .append("value").toString();
        } else {
            return _sourceOriginalPath;
        }
    }

    public void setSourceOriginalPath(String sourceOriginalPath) {
        this._sourceOriginalPath = sourceOriginalPath;
    }

    public boolean isMapKey() {
        return _mapKey;
    }

    public void setMapKey(boolean mapKey) {
        this._mapKey = mapKey;
    }

    public boolean isMapValue() {
        return _mapValue;
    }

    public void setMapValue(boolean mapValue) {
        this._mapValue = mapValue;
    }

    public void setMaxOccursContext(MaxOccursContext context) {
        this._maxOccursContext = context;
    }

    public boolean hasMaxOccursContext() {
        if (_maxOccursContext != null) {
            return true;
        }
        return false;
    }

    public MaxOccursContext getMaxOccursContext() {
        return _maxOccursContext;
    }

    public boolean isOutOfSize() {
        return outOfSize;
    }

    public void setOutOfSize(boolean outOfSize) {
        this.outOfSize = outOfSize;
    }

    /**
     * Unlike getName, this returns only the name set through setName, so it is null for unnamed
     * columns.
     */
    @Override
    public String toString() {
        return _name;
    }

}
