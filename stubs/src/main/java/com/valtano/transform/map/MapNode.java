// Stand-in for the host's map model: a map from an input structure to an output structure; its input and output element trees mirror the structures
package com.valtano.transform.map;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

public class MapNode extends BaseMainNode {

    public static final int TYPE = 190;

    /** The root element of the stand-in's own file form of a standard map. */
    private static final String FILE_ROOT = "standardMap";

    private StructNode _inputStruct;

    private StructNode _outputStruct;

    private RepNode _inputRep;

    private RepNode _outputRep;

    private MapElemNode _inputMapElem;

    private MapElemNode _outputMapElem;

    private MapNode _nextMap;

    public MapNode() {
    }

    /**
     * A map at "/project/folder/name".
     */
    public MapNode(String fullIdentifyingPath) {
        super(fullIdentifyingPath);
    }

    /**
     * A map whose file a plug-in wrote (a flattening map's XML): that file as it stands; else the stand-in's own form of
     * the host's standard map, its input and output structures and representations (the map itself stays the runtime's
     * node). Saving it so makes the map an item of its project.
     */
    @Override
    protected byte[] getFileContent() {
        IFile file = getResource();
        if (file == null) {
            return null;
        }
        try (InputStream in = file.exists() ? file.getContents() : null) {
            byte[] written = in == null ? null : in.readAllBytes();
            if (written != null && !new String(written, StandardCharsets.UTF_8).startsWith("<" + FILE_ROOT)) {
                return written;
            }
        } catch (CoreException | IOException e) {
            return null;
        }
        Element map = DocumentHelper.createElement(FILE_ROOT);
        map.addAttribute("input", _inputStruct == null ? null : _inputStruct.getFullIdentifyingPath());
        map.addAttribute("inputRep", getEffectiveInputRep() == null ? null : getEffectiveInputRep().getName());
        map.addAttribute("output", _outputStruct == null ? null : _outputStruct.getFullIdentifyingPath());
        map.addAttribute("outputRep", getEffectiveOutputRep() == null ? null : getEffectiveOutputRep().getName());
        return (map.asXML() + "\n").getBytes(StandardCharsets.UTF_8);
    }

    public StructNode getInputStruct() {
        return _inputStruct;
    }

    /**
     * Sets the input structure and builds the input element tree from its root element.
     */
    public void setInputStruct(StructNode struct) {
        _inputStruct = struct;
        _inputMapElem = mirror(struct, true);
        if (_inputRep == null && struct != null) {
            _inputRep = struct.getDefaultRep();
        }
    }

    public StructNode getOutputStruct() {
        return _outputStruct;
    }

    public void setOutputStruct(StructNode struct) {
        _outputStruct = struct;
        _outputMapElem = mirror(struct, false);
        if (_outputRep == null && struct != null) {
            _outputRep = struct.getDefaultRep();
        }
    }

    public void addStructToMap(StructNode struct, boolean input) {
        if (input) {
            setInputStruct(struct);
        } else {
            setOutputStruct(struct);
        }
    }

    private MapElemNode mirror(StructNode struct, boolean input) {
        ElemNode root = struct == null ? null : struct.getRootElem();
        return root == null ? null : mirror(root, input);
    }

    private MapElemNode mirror(ElemNode elem, boolean input) {
        MapElemNode mapElem = new MapElemNode(this, elem, input);
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof ElemNode) {
                mapElem.addChild(mirror((ElemNode) child, input));
            }
        }
        return mapElem;
    }

    public MapElemNode getInputMapElem() {
        return _inputMapElem;
    }

    public MapElemNode getOutputMapElem() {
        return _outputMapElem;
    }

    public RepNode getInputRep() {
        return _inputRep;
    }

    public void setInputRep(RepNode inputRep) {
        _inputRep = inputRep;
    }

    public RepNode getOutputRep() {
        return _outputRep;
    }

    public void setOutputRep(RepNode outputRep) {
        _outputRep = outputRep;
    }

    public RepNode getEffectiveInputRep() {
        return _inputRep != null || _inputStruct == null ? _inputRep : _inputStruct.getDefaultRep();
    }

    public RepNode getEffectiveOutputRep() {
        return _outputRep != null || _outputStruct == null ? _outputRep : _outputStruct.getDefaultRep();
    }

    public RepRuntime getInputRepRuntime() {
        return _inputRep == null ? null : _inputRep.getRepRuntime();
    }

    public RepRuntime getOutputRepRuntime() {
        return _outputRep == null ? null : _outputRep.getRepRuntime();
    }

    public RepRuntime getEffectiveInputRepRuntime() {
        RepNode rep = getEffectiveInputRep();
        return rep == null ? null : rep.getRepRuntime();
    }

    public RepRuntime getEffectiveOutputRepRuntime() {
        RepNode rep = getEffectiveOutputRep();
        return rep == null ? null : rep.getRepRuntime();
    }

    /**
     * The map that runs on the output of this one; null when there is none.
     */
    public MapNode getNextMap() {
        return _nextMap;
    }

    public void setNextMap(MapNode nextMap) {
        _nextMap = nextMap;
    }

    /**
     * The runtime of the map from the engine behind the host runtime (the map runtime of the
     * runtime API); null when no engine runs maps.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMapRuntime(RuntimeEngineInternal runtime) {
        return (T) runtime.getMapRuntime(getIdentifyingPath());
    }
}
