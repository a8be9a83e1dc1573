/*
 * A repository navigator view whose dispose only defers to the parent navigator's cleanup.
 */
package org.talend.transform.views;

import org.talend.repository.navigator.RepoViewCommonNavigator;

public class DataMapperView extends RepoViewCommonNavigator {

    @Override
    public void dispose() {
        super.dispose();
    }
}
