// Stand-in for the host's custom map extension point: a kind of map offered by the host's new-map wizard
package com.valtano.transform.editor.custommap;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;

public interface INewCustomMap {

    NewMapWizard getNewCustomMapWizard(Editor editor);

    String getId();

    String getName();

    String getDescription();

    int getOrder();

    default boolean isDefault() {
        return false;
    }
}
