/*
 * Declares path bookkeeping for DSQL map elements: resetting paths for a whole map or one side,
 * clearing one element, and recording a newly created element. It also builds absolute or relative
 * path strings, optionally filled with index values, and finds input or output elements from an
 * absolute path.
 */
package org.talend.transform.dsql.map.services.paths;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface DsqlMapElemPaths {

    /**
     * The updater calls this form first on every full update, before any fragment generation.
     */
    void reset(DSQLMap dsqlMap);

    void reset(DSQLMap dsqlMap, DSQLMap.Side side);

    void resetInput(DSQLMap dsqlMap);

    void resetOutput(DSQLMap dsqlMap);

    void clear(DSQLMapElem mapElem);

    void updateAfterCreate(DSQLMapElem mapElem, DSQLMap.Side side);

    String getAbsolutePath(DSQLMapElem mapElem);

    String getRelativePath(DSQLMapElem mapElem, DSQLMapElem baseMapElem);

    String getRelativePath(List<DSQLMapElem> mapElements);

    /**
     * The indexes are passed as varargs, so callers may give any number, including none.
     */
    String getRelativePathWithIndexes(DSQLMapElem mapElem, DSQLMapElem baseMapElem, int... indexes);

    String getRelativePathWithIndexes(List<DSQLMapElem> mapElements, int... indexes);

    String getAbsolutePathWithIndexes(DSQLMapElem mapElem, DSQLMapElem baseMapElem, int... indexes);

    String getAbsolutePathWithIndexes(List<DSQLMapElem> mapElements, int... indexes);

    DSQLMapElem getInputMapElem(String absolutePath);

    DSQLMapElem getOutputMapElem(String absolutePath);

    void dispose();
}
