// Stand-in for the host studio's ComponentCategory (org.talend.core.model.components): the palettes of components.
package org.talend.core.model.components;

public enum ComponentCategory {
    CATEGORY_4_DI("DI"),
    CATEGORY_4_CAMEL("CAMEL"),
    CATEGORY_4_SPARK("SPARK"),
    CATEGORY_4_SPARKSTREAMING("SPARKSTREAMING");

    private final String name;

    ComponentCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
