// Stand-in for the host studio's Relation (org.talend.core.model.relationship): one end of a relation between
// repository items (an item's id, type and version).
package org.talend.core.model.relationship;

import java.util.Objects;

public class Relation {

    private String id;

    private String type;

    private String version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Relation)) {
            return false;
        }
        Relation other = (Relation) obj;
        return Objects.equals(id, other.id) && Objects.equals(type, other.type) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, version);
    }

    @Override
    public String toString() {
        return type + ":" + id + ":" + version; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
