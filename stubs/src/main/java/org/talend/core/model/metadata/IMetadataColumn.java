// Stand-in for the host studio's IMetadataColumn (org.talend.core.model.metadata): a column of a schema.
package org.talend.core.model.metadata;

public interface IMetadataColumn {

    String getLabel();

    /** The type id, e.g. "id_String" (JavaTypesManager). */
    String getTalendType();
}
