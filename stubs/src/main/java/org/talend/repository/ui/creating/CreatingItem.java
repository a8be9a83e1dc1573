// Stand-in for the host studio's CreatingItem (org.talend.repository.ui.creating): an entry of the "create" menu.
package org.talend.repository.ui.creating;

import java.util.Collection;

public class CreatingItem implements ICreatingItem {

    private final CreatingItemCategory category;

    private final CreatingItemDisplayGroup displayGroup;

    private final CreatingItemDisplayBean displayBean;

    private final Collection<String> requiredFeatures;

    private final String actionHandlerId;

    private final double recommendationScore;

    public CreatingItem(CreatingItemCategory category, CreatingItemDisplayGroup displayGroup,
            CreatingItemDisplayBean displayBean, Collection<String> requiredFeatures, String actionHandlerId,
            double recommendationScore) {
        this.category = category;
        this.displayGroup = displayGroup;
        this.displayBean = displayBean;
        this.requiredFeatures = requiredFeatures;
        this.actionHandlerId = actionHandlerId;
        this.recommendationScore = recommendationScore;
    }

    @Override
    public CreatingItemCategory getCategory() {
        return category;
    }

    @Override
    public CreatingItemDisplayGroup getDisplayGroup() {
        return displayGroup;
    }

    @Override
    public CreatingItemDisplayBean getDisplayBean() {
        return displayBean;
    }

    /** The studio features the entry needs, or null for none. */
    public Collection<String> getRequiredFeatures() {
        return requiredFeatures;
    }

    @Override
    public String getActionHandlerId() {
        return actionHandlerId;
    }

    @Override
    public double getRecommendationScore() {
        return recommendationScore;
    }
}
