// Stand-in for the host studio's CreatingItemDisplayBean (org.talend.repository.ui.creating): how an entry of the
// "create" menu shows.
package org.talend.repository.ui.creating;

public class CreatingItemDisplayBean {

    private final String name;

    private final String description;

    private String iconPlatformUri;

    public CreatingItemDisplayBean(String name, String description, String iconPlatformUri) {
        this.name = name;
        this.description = description;
        this.iconPlatformUri = iconPlatformUri;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPlatformUri() {
        return iconPlatformUri;
    }

    public void setIconPlatformUri(String iconPlatformUri) {
        this.iconPlatformUri = iconPlatformUri;
    }
}
