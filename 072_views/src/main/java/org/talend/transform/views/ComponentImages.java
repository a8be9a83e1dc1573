/*
 * String keys for images in the component's interface: a plain element key, plus dotted keys under
 * org.talend.transform.views.images for the dsql map icon and the wizard banners.
 */
package org.talend.transform.views;

/**
 * This class is to centralize all the images used in tTransform component's interface
 */
public class ComponentImages {
    
    /**
     * ELEMENT_IMAGE is the only key without the dotted images prefix. All the other keys share
     * that prefix, and the banner keys sit one level deeper, under banner.
     */
    public static final String ELEMENT_IMAGE                =       "element";
    public static final String DSQL_MAP                     =       "org.talend.transform.views.images.dsqlmap";
    public static final String BANNER_INPUT                 =       "org.talend.transform.views.images.banner.input";
    public static final String BANNER_OUTPUT                =       "org.talend.transform.views.images.banner.output";
    public static final String BANNER_MAPPING               =       "org.talend.transform.views.images.banner.mapping";
    public static final String BANNER_MAP_TYPE_CHOICE       =       "org.talend.transform.views.images.banner.mapTypeChoice";
    public static final String BANNER_MAPPER                =       "org.talend.transform.views.images.banner.mapper";
    public static final String BANNER_STRUCTURE             =       "org.talend.transform.views.images.banner.structure";
    
}
