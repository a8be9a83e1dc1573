/*
 * Image registry keys, each built by adding a suffix to the plug-in ID. The activator registers an
 * image under each key, and the annotation image provider returns these keys as descriptor ids.
 */
package org.talend.transform.dsql.viewer;

public class DsqlViewerImages {

    public static final String ERROR_1_KEY = DsqlViewerActivator.PLUGIN_ID + ".images.error1"; //$NON-NLS-1$
    public static final String ERROR_2_KEY = DsqlViewerActivator.PLUGIN_ID + ".images.error2"; //$NON-NLS-1$
    public static final String ERROR_OVERLAY_KEY = DsqlViewerActivator.PLUGIN_ID + ".images.overlay.error"; //$NON-NLS-1$

    public static final String WARN_KEY = DsqlViewerActivator.PLUGIN_ID + ".images.warn"; //$NON-NLS-1$

}
