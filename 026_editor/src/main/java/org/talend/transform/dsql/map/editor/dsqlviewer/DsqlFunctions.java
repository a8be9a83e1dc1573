/*
 * Builds one name-sorted list of expression-language functions, copied once from the context
 * provider's function map, and answers case-insensitive name lookups against it. Every static
 * accessor goes through getInstance, which creates the instance and loads the list on first use,
 * so later changes to the provider's map are not seen.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.transform.dsql.map.editor.ExprLangContextProvider;

public class DsqlFunctions {

    private static DsqlFunctions instance;

    private List<ExprLangFunction> functions;

    private static DsqlFunctions getInstance() {
        if (instance == null) {
            instance = new DsqlFunctions();
            instance.loadFunctions();
        }
        return instance;
    }

    public static List<ExprLangFunction> getFunctions() {
        return Collections.unmodifiableList(getInstance().getLoadedFunctions());
    }

    private List<ExprLangFunction> getLoadedFunctions() {
        return functions;
    }

    public static boolean isFunction(String name) {
        return getInstance().getLoadedFunctions().stream()
                .anyMatch(f -> f.getName().toLowerCase().equals(name.toLowerCase()));
    }

    /**
     * Throws NoSuchElementException when no name matches, so callers check isFunction first; with
     * duplicate names differing only in case, the first in sorted order wins.
     */
    public static ExprLangFunction getFunction(String name) {
        return getInstance().getLoadedFunctions().stream()
                .filter(f -> f.getName().toLowerCase().equals(name.toLowerCase()))
                .findFirst().get();
    }

    private void loadFunctions() {
        Map<String, ExprLangFunction> loadedFunctions = ExprLangContextProvider.get().getFunctions();
        functions = new ArrayList<>();
        functions.addAll(loadedFunctions.values());
        functions.sort(new Comparator<ExprLangFunction>() {
            @Override
            public int compare(ExprLangFunction func1, ExprLangFunction func2) {
                // Case-sensitive String order, so "Zeta" sorts before "alpha".
                return func1.getName().compareTo(func2.getName());
            }
        });
    }

}
