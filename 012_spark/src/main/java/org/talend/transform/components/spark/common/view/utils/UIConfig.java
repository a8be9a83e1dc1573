/*
 * Supplies pixel widths for wizard buttons and left-hand labels.
 */
package org.talend.transform.components.spark.common.view.utils;

public interface UIConfig {

    /**
     * @return the wizardButtonWidth
     */
    public int getWizardButtonWidth();

    public int getLeftLabelWidth();
}
