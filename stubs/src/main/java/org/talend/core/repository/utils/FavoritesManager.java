// Stand-in for the host studio's FavoritesManager (org.talend.core.repository.utils): the items the user marked
// as favourites, and whether the view shows only them.
package org.talend.core.repository.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FavoritesManager {

    private static final FavoritesManager INSTANCE = new FavoritesManager();

    private final Set<String> favoriteIds = ConcurrentHashMap.newKeySet();

    private boolean favoriteActivated;

    private FavoritesManager() {
    }

    public static FavoritesManager getInstance() {
        return INSTANCE;
    }

    public boolean isFavorite(String id) {
        return id != null && favoriteIds.contains(id);
    }

    public void setFavorite(String id, boolean favorite) {
        if (favorite) {
            favoriteIds.add(id);
        } else {
            favoriteIds.remove(id);
        }
    }

    public boolean isFavoriteActivated() {
        return favoriteActivated;
    }

    public void setFavoriteActivated(boolean favoriteActivated) {
        this.favoriteActivated = favoriteActivated;
    }
}
