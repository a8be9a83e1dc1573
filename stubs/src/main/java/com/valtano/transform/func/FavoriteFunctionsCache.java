// Stand-in for the host's map model: the favorite functions of a function view, by name
package com.valtano.transform.func;

import java.util.Collection;
import java.util.Set;

public interface FavoriteFunctionsCache {

    void clear();

    int size();

    Set<String> getAll();

    boolean contains(String function);

    void add(String function);

    void addAll(Collection<String> functions);

    void remove(String function);
}
