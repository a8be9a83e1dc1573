package org.talend.transform.flattener.model;

import org.talend.transform.flattener.FlattenerConstants;

/**
 * repeatable element node that carries all expected informations :
 * <ul>
 * <li>expected maxOccurs</li>
 * <li>number of generated columns</li>
 * <li>weight (number of primitives stored in subtree)</li>
 * <li>output flag and output index</li>
 * </ul>
 */
public class REMNode extends FlattenNode {

    /**
     * Only ARRAY and MAP are repeatable elements. ROOT is not.
     */
    public static enum AvroType {
        ARRAY, MAP, ROOT
    }

    // avro Node Definition
    private AvroType _avroType;

    // expected generated columns
    private long _generatedColumns;

    // weight = number of fields which are not repeated included into subtree rooted by current node under
    // which there is no other repeatable element
    private long _weight;

    // expected maxOccurs
    private int _maxOccurs;

    // need to be generated
    private boolean _output;

    // index in outputs description
    private int _outputIndex = -1;

    protected REMNode(int uid, AvroType avroType) {
        super(uid);
        _avroType = avroType;
        initMaxOccurs(avroType);
    }

    /**
     * Array and map nodes start at maxOccurs 5 and the root starts at 1. setMaxOccurs can override
     * either value.
     */
    private void initMaxOccurs(AvroType avroType) {
        switch (avroType) {
        case ARRAY:
        case MAP:
            _maxOccurs = FlattenerConstants.DEFAULT_MAX_OCCURS_VALUE;
            break;
        default:
            _maxOccurs = 1;
        }
    }

    public void setOutput(boolean output) {
        _output = output;
    }

    @Override
    public boolean isOutput() {
        return _output;
    }

    /**
     * @return the outputIndex
     */
    public int getOutputIndex() {
        return _outputIndex;
    }

    /**
     * @param outputIndex the outputIndex to set
     */
    public void setOutputIndex(int outputIndex) {
        _outputIndex = outputIndex;
    }

    /**
     * The output index starts at -1, so a node flagged for output is not valid until an index of
     * at least 0 is assigned.
     */
    public boolean isValidOutput() {
        if (_output && _outputIndex >= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isRepeatableElement() {
        if (_avroType == AvroType.ARRAY || _avroType == AvroType.MAP) {
            return true;
        } else {
            return false;
        }
    }

    public AvroType getAvroType() {
        return _avroType;
    }

    public long getGeneratedColumns() {
        return _generatedColumns;
    }

    public void setGeneratedColumns(long generatedColumns) {
        _generatedColumns = generatedColumns;
    }

    public long getWeight() {
        return _weight;
    }

    public void setWeight(long weight) {
        _weight = weight;
    }

    @Override
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        this._maxOccurs = maxOccurs;
    }

    @Override
    public <T> T accept(REMVisitor<T> visitor) {
        switch (_avroType) {
        case ARRAY:
            return visitor.visitArray(this);
        case MAP:
            return visitor.visitMap(this);
        case ROOT:
            return visitor.visitRoot(this);
        default:
            // Unreachable while the enum has only three values.
            return null;
        }
    }

    /**
     * The copy keeps the same uid, so the copy and the original share an identifier.
     */
    @Override
    public REMNode copy() {
        REMNode node = new REMNode(_uid, _avroType);
        super.copy(node);
        node.setGeneratedColumns(_generatedColumns);
        node.setWeight(_weight);
        node.setMaxOccurs(_maxOccurs);
        node.setOutput(_output);
        node.setOutputIndex(_outputIndex);
        return node;
    }

    @Override
    public String getType() {
        return _avroType.toString();
    }

}
