/*
 * Display and lifecycle operations that a host can call on an unflattener editor.
 */
package org.talend.transform.unflattener.editor;

public interface IUnflattenerEditor {
    void refresh();

    void clear();

    void expandAll();

    void collapseAll();

    void dispose();
}
