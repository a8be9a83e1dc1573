package org.talend.transform.components.controller.ui;

import org.talend.transform.components.maps.ComponentMapType;

/**
 * This enumeration represents the various preferences for a the maps type.
 */
public enum MapTypePreference {

    /** no specific map type */
    NONE(null),
    /** (regular) standard type map */
    STANDARD(ComponentMapType.STANDARD_MAP),
    /** DSQL type map */
    DSQL(ComponentMapType.DSQL_MAP);

    /**
     * Null for NONE, where no map type is imposed.
     */
    private final ComponentMapType correspondingMapType;

    /**
     * 
     * @param componentMapType the corresponding component mapType 
     */
    private MapTypePreference(ComponentMapType componentMapType) {
        this.correspondingMapType = componentMapType;
    }

    /**
     * @return the corresponding componentMapType
     */
    public ComponentMapType getComponentMapType() {
        return correspondingMapType;
    }

    /**
     * Get the MapTypePreference that corresponds to @mapType
     * @param mapType the {@link ComponentMapType} for which we want to get the corresponding preference.
     * @return {@link #NONE} if {@code null} or an unknown map type was given
     */
    public static MapTypePreference getCorrespondingPref(ComponentMapType mapType) {
        // Null and any type without a case below map to NONE, so a new ComponentMapType constant
        // needs its own case here.
        if (mapType == null) {
            return MapTypePreference.NONE;
        }
        switch (mapType) {
        case DSQL_MAP:
            return MapTypePreference.DSQL;
        case STANDARD_MAP:
            return MapTypePreference.STANDARD;
        }
        return MapTypePreference.NONE;
    }
}
