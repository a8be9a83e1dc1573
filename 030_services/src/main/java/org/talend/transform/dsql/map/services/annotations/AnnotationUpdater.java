/*
 * Contract for recording an annotation message over an expression range, either under a given key
 * or without one.
 */
package org.talend.transform.dsql.map.services.annotations;

import org.talend.maplang.el.parser.Range;

public interface AnnotationUpdater {

    void updateAnnotation(String key, String message, Range errorRange);

    void updateAnnotation(String message, Range errorRange);

}
