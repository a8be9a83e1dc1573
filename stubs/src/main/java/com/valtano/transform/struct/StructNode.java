// Stand-in for the host's structure model: a structure (its root element and its representations under the header 162)
package com.valtano.transform.struct;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaParseException;
import org.eclipse.core.resources.IFile;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.rep.cobol.CobolRepNode;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.rep.map.MapRepNode;
import com.valtano.transform.runtime.rep.RepRuntime;

public class StructNode extends BaseMainNode {

    public static final int TYPE = 150;

    public static final int REPS_HEADER = 162;

    /** The stand-in keeps a structure as the Avro schema of its elements. */
    public static final String FILE_EXTENSION = ".avsc";

    private ElemNode _rootElem;

    private final BaseNode _repsHeader = new BaseNode("Representations");

    private RepNode _defaultRep;

    private boolean _output;

    private final Map<String, IFile> _inputSampleFiles = new LinkedHashMap<>();

    public StructNode() {
        addChild(_repsHeader);
    }

    /**
     * A structure at "/project/folder/name".
     */
    public StructNode(String fullIdentifyingPath) {
        super(fullIdentifyingPath);
        addChild(_repsHeader);
    }

    @Override
    protected String getFileExtension() {
        return FILE_EXTENSION;
    }

    /**
     * The Avro schema of the elements, an empty record of the structure's name when it has none (a new structure); none
     * (the structure stays in memory) when two different groups of one name give it two records that Avro cannot tell
     * apart.
     */
    @Override
    protected byte[] getFileContent() {
        try {
            Schema schema = _rootElem == null ? Schema.createRecord(getName(), null, null, false, List.of())
                    : AvroRepSchemaUtils.getSchema(this, null);
            return schema.toString(true).getBytes(StandardCharsets.UTF_8);
        } catch (SchemaParseException e) {
            return null;
        }
    }

    public ElemNode getRootElem() {
        return _rootElem;
    }

    public void setRootElem(ElemNode rootElem) {
        if (_rootElem != null) {
            removeChild(_rootElem);
        }
        _rootElem = rootElem;
        if (rootElem != null) {
            addChild(rootElem);
        }
    }

    public BaseNode getMainNodeRoot() {
        return _rootElem;
    }

    /**
     * The element at a path of names from the root element ("/order/items/price"); null when
     * there is none.
     */
    public ElemNode findElem(String path) {
        if (_rootElem == null || path == null) {
            return null;
        }
        BaseNode node = _rootElem.findChildByPath(path);
        return node instanceof ElemNode ? (ElemNode) node : null;
    }

    public ElemNode findElem(String path, boolean expand) {
        return findElem(path);
    }

    public BaseNode getChild(int index) {
        return _rootElem == null ? null : _rootElem.getChildAt(index);
    }

    public int getChildrenSize() {
        return _rootElem == null ? 0 : _rootElem.getChildCount();
    }

    public BaseNode getHeader(int type) {
        return type == REPS_HEADER ? _repsHeader : null;
    }

    public BaseTypeNode findType(int typeNumber) {
        return getRuntime() == null ? null : getRuntime().getType(typeNumber);
    }

    public RepNode addRep(int typeNumber, TreeActionComposite action) {
        return addRep(findType(typeNumber), action);
    }

    /**
     * Adds a representation of the type, named after it, unless the structure already has one.
     */
    public RepNode addRep(BaseTypeNode type, TreeActionComposite action) {
        RepNode rep = getRepByType(type);
        if (rep != null) {
            return rep;
        }
        switch (type.getTypeNumber()) {
        case 173:
        case 183:
            rep = new DelimitedRepNode(type);
            break;
        case 178:
            rep = new MapRepNode(type);
            break;
        case 180:
            rep = new CobolRepNode(type);
            break;
        case 171:
            rep = new EdiRepNode(type);
            break;
        default:
            rep = new RepNode(type);
        }
        _repsHeader.addChild(rep);
        if (_defaultRep == null) {
            _defaultRep = rep;
        }
        return rep;
    }

    public List<RepNode> getReps() {
        List<RepNode> reps = new ArrayList<>();
        for (BaseNode child : _repsHeader.getChildren()) {
            reps.add((RepNode) child);
        }
        return reps;
    }

    public RepNode getRepByName(String name) {
        for (RepNode rep : getReps()) {
            if (rep.getName().equalsIgnoreCase(name)) {
                return rep;
            }
        }
        return null;
    }

    public RepNode getRepByType(BaseTypeNode type) {
        return type == null ? null : getRepByType(type.getTypeNumber());
    }

    public RepNode getRepByType(int typeNumber) {
        for (RepNode rep : getReps()) {
            if (rep.getBaseTypeNode() != null && rep.getBaseTypeNode().getTypeNumber() == typeNumber) {
                return rep;
            }
        }
        return null;
    }

    public RepNode getDefaultRep() {
        return _defaultRep;
    }

    public void setDefaultRep(RepNode defaultRep) {
        _defaultRep = defaultRep;
    }

    public RepRuntime getEffectiveRepRuntime() {
        return _defaultRep == null ? null : _defaultRep.getRepRuntime();
    }

    public boolean isOutput() {
        return _output;
    }

    public void setOutput(boolean output) {
        _output = output;
    }

    public boolean isRepeatableElement(ElemNode elem) {
        return elem != null && elem.isArray();
    }

    /**
     * The number of elements of the structure that hold a value.
     */
    public int getPrimitiveNumber() {
        return _rootElem == null ? 0 : countPrimitives(_rootElem);
    }

    private static int countPrimitives(ElemNode elem) {
        int n = elem.isPrimitive() ? 1 : 0;
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof ElemNode) {
                n += countPrimitives((ElemNode) child);
            }
        }
        return n;
    }

    /**
     * The project node of the structure in the host's tree; the structure itself stands for it.
     */
    public BaseNode getProjectNode() {
        return this;
    }

    public Map<String, IFile> getInputSampleFiles() {
        return _inputSampleFiles;
    }
}
