// Stand-in for the host studio's ICreatingItem (org.talend.repository.ui.creating): an entry of the studio's
// "create" menu.
package org.talend.repository.ui.creating;

public interface ICreatingItem {

    CreatingItemCategory getCategory();

    CreatingItemDisplayGroup getDisplayGroup();

    CreatingItemDisplayBean getDisplayBean();

    /** The id of the action handler the entry runs. */
    String getActionHandlerId();

    double getRecommendationScore();
}
