// Stand-in for the host's COBOL representation: the fixed-position elements of a COBOL record
package com.valtano.transform.rep.cobol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

public class CobolHelper {

    public static class FixedElement {

        private final ElemNode _elemNode;

        private final int _offset;

        public FixedElement(ElemNode elemNode, int offset) {
            _elemNode = elemNode;
            _offset = offset;
        }

        public ElemNode getElemNode() {
            return _elemNode;
        }

        public int getOffset() {
            return _offset;
        }
    }

    public static final int MAX_RECORDS = 1000;

    /**
     * For each element, how many times each value occurs at its place in the first records of
     * the data (records of the fixed length of the structure, read in the encoding of its COBOL
     * representation).
     */
    public static Map<ElemNode, Map<String, Integer>> calcFrequencies(StructNode struct, InputStream data,
            List<ElemNode> elems, RuntimeEngineInternal runtime) throws IOException {
        if (data == null || struct.getRootElem() == null) {
            return null;
        }
        List<FixedElement> fixed = getFixedElements(struct.getRootElem(), new HashSet<>(), Integer.MAX_VALUE);
        int length = 0;
        for (FixedElement f : fixed) {
            length = Math.max(length, f.getOffset() + f.getElemNode().getMaxSize());
        }
        RepNode rep = struct.getRepByType(180);
        Charset charset = rep == null || rep.getEncoding() == null ? Charset.forName("IBM037") : Charset.forName(rep.getEncoding());
        Map<ElemNode, Map<String, Integer>> res = new HashMap<>();
        byte[] record = new byte[length];
        for (int n = 0; length > 0 && n < MAX_RECORDS && data.readNBytes(record, 0, length) == length; n++) {
            for (FixedElement f : fixed) {
                if (elems.contains(f.getElemNode())) {
                    String value = new String(record, f.getOffset(), f.getElemNode().getMaxSize(), charset);
                    res.computeIfAbsent(f.getElemNode(), k -> new HashMap<>()).merge(value, 1, Integer::sum);
                }
            }
        }
        return res;
    }

    public static Map<ElemNode, Map<String, Integer>> calcFrequencies(StructNode struct, File data,
            List<ElemNode> elems, RuntimeEngineInternal runtime) throws IOException {
        if (data == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(data)) {
            return calcFrequencies(struct, in, elems, runtime);
        }
    }

    /**
     * The primitives of the record at a fixed offset (those before the first repeating or
     * variable element), at most max of them; elements already in visited are skipped.
     */
    public static List<FixedElement> getFixedElements(ElemNode record, Set<Object> visited, int max) {
        List<FixedElement> res = new ArrayList<>();
        collect(record, visited, max, 0, res);
        return res;
    }

    private static int collect(ElemNode elem, Set<Object> visited, int max, int offset, List<FixedElement> res) {
        for (BaseNode child : elem.getChildren()) {
            if (!(child instanceof ElemNode) || res.size() >= max) {
                continue;
            }
            ElemNode c = (ElemNode) child;
            if (c.isArray() || c.getMinSize() != c.getMaxSize()) {
                return -1;
            }
            if (c.isPrimitive()) {
                if (visited.add(c)) {
                    res.add(new FixedElement(c, offset));
                }
                offset += c.getMaxSize();
            } else {
                offset = collect(c, visited, max, offset, res);
                if (offset < 0) {
                    return -1;
                }
            }
        }
        return offset;
    }
}
