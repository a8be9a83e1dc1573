// Stand-in for the host's map model: a page of the host's functions view, given by a plug-in for its editor
package com.valtano.transform.func;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorFuncView;

public interface FunctionViewExtension {

    String getEditorId();

    boolean isDefaultExtension();

    void init(Editor editor, EditorFuncView funcView, FavoriteFunctions favoriteFunctions);

    void createControl(Composite parent);

    Control getControl();

    boolean isFunction(Object element);

    String getFunction(Object element);

    boolean isCategory(Object element);

    Set<String> getFunctions(Object category);

    String getFavoriteFunctionPreferenceKey();

    FavoriteFunctionsCache getFavoriteFunctionsCache();

    void extensionShown();

    void extensionHidden();

    void refresh();

    void setFocus();

    void dispose();
}
