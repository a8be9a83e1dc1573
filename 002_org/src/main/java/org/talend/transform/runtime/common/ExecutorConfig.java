/*
 * Shared base for executor configuration loaders: fixes the text encoding and the default resource
 * folder, and builds classpath resource paths from a folder and a file name.
 */
package org.talend.transform.runtime.common;

public abstract class ExecutorConfig {

    public final static String CONFIG_CHARSET = "UTF-8";

    public final static String CONFIG_FOLDER = "__tdm";

    public
    static String getConfigResourcePath(final String folder, final String fileName) {
        final StringBuilder sb = new StringBuilder();

        if( folder!=null && folder.trim().length()!=0 ) {
            if( folder.charAt( 0 )=='/' ) {
                sb.append( folder );
            } else {
                sb.append( CONFIG_FOLDER ).append( '/' ).append( folder );
            }
        } else {
            sb.append( CONFIG_FOLDER );
        }
        sb.append( '/' ).append( fileName );
        return sb.toString();
    }
}
