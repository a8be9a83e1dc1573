// Stand-in for the host studio's JavaTypesManager (org.talend.core.model.metadata.types): the column types.
package org.talend.core.model.metadata.types;

public final class JavaTypesManager {

    public static final JavaType STRING = new JavaType("id_String", String.class);

    public static final JavaType BYTE_ARRAY = new JavaType("id_byte[]", byte[].class);

    public static final JavaType OBJECT = new JavaType("id_Object", Object.class);

    private JavaTypesManager() {
    }
}
