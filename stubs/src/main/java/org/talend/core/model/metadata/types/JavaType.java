// Stand-in for the host studio's JavaType (org.talend.core.model.metadata.types): a column type and its id.
package org.talend.core.model.metadata.types;

public class JavaType {

    private final String id;

    private final Class<?> type;

    public JavaType(String id, Class<?> type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public Class<?> getNullableClass() {
        return type;
    }
}
