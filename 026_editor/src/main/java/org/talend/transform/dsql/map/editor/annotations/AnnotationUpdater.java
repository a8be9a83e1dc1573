/*
 * Records a message over a text range as an annotation; the short form defaults to the
 * fragment-error type.
 */
package org.talend.transform.dsql.map.editor.annotations;

import org.talend.maplang.el.parser.Range;

public interface AnnotationUpdater {

    default void updateAnnotation(String message, Range range) {
        updateAnnotation("org.talend.transform.dsql.fragment.error", message, range);
    }

    void updateAnnotation(String type, String message, Range range);
}
