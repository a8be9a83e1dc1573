package org.talend.transform.views.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepNode;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * The representations (data formats) that a map reads and writes, for the usage figures: those of
 * its input and output.
 */
public class TransformCollectUtil {

    /** Null when the DSQL map cannot be read. */
    public static Set<String> getDsqlMapReps(EditorApi api, IFile file) {
        DSQLMap map;
        try {
            map = CommonDsqlMapUtils.load(file);
        } catch (RuntimeException e) {
            return null;
        }
        Set<String> reps = new TreeSet<String>();
        for (DSQLMapElem elem : new DSQLMapElem[] { map.getInputMapElem(), map.getOutputMapElem() }) {
            String name = elem == null ? null : DSQLMapModelUtils.getRepresentationName(elem);
            if (name != null) {
                reps.add(name);
            }
        }
        return reps;
    }

    /** Null when the host does not know the map. */
    public static Set<String> getXmlMapReps(EditorApi api, IFile file) {
        MapNode map = api.getRuntime().findMapFullPath(file.getFullPath().toPortableString());
        if (map == null) {
            return null;
        }
        Set<String> reps = new TreeSet<String>();
        for (RepNode rep : new RepNode[] { map.getInputRep(), map.getOutputRep() }) {
            if (rep != null && rep.getName() != null) {
                reps.add(rep.getName());
            }
        }
        return reps;
    }
}
