/*
 * Single callback asking a component to bring its widgets back in line with its configuration.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

public interface IUpdateState {

    void updateState();
}
