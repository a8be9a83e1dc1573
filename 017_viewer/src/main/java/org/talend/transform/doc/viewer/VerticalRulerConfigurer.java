package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.CompositeRuler;

/**
 * Defines how vertical ruler is configured.
 */
public interface VerticalRulerConfigurer {

    /**
     * Receives the composite ruler of the viewer being built.
     */
    void configure(CompositeRuler ruler);
    
    /**
     * Matching cleanup for what this configurer holds.
     */
    void dispose();
}
