// Stand-in for the host's map model: which functions of a function view are favorites (kept in the view's cache)
package com.valtano.transform.func;

import java.util.LinkedHashSet;
import java.util.Set;

public class FavoriteFunctions {

    private final FunctionViewExtension _extension;

    public FavoriteFunctions(FunctionViewExtension extension) {
        _extension = extension;
    }

    private FavoriteFunctionsCache _cache;

    /**
     * The extension's cache, asked once (an extension may hand out a new cache on each call).
     */
    private FavoriteFunctionsCache cache() {
        if (_cache == null) {
            _cache = _extension.getFavoriteFunctionsCache();
        }
        return _cache;
    }

    public boolean isFavorite(Object function) {
        String name = _extension.isFunction(function) ? _extension.getFunction(function) : String.valueOf(function);
        return cache().contains(name);
    }

    /**
     * The functions whose favorite state is the one given.
     */
    public Set<String> getFavorites(Set<String> functions, boolean favorite) {
        Set<String> res = new LinkedHashSet<>();
        for (String function : functions) {
            if (cache().contains(function) == favorite) {
                res.add(function);
            }
        }
        return res;
    }

    public boolean hasFavorites(Set<String> functions, boolean favorite) {
        return !getFavorites(functions, favorite).isEmpty();
    }

    public boolean hasFavoriteChildren(Object category, boolean favorite) {
        return hasFavorites(_extension.getFunctions(category), favorite);
    }

    public void setFavorite(Set<String> functions, boolean favorite) {
        for (String function : functions) {
            if (favorite) {
                cache().add(function);
            } else {
                cache().remove(function);
            }
        }
    }

    public void setFavorite(Object category, boolean favorite) {
        setFavorite(_extension.getFunctions(category), favorite);
    }
}
