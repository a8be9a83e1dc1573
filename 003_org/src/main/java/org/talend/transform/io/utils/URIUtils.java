/*
 * Converts a plain path, a file URI or a Windows drive path into a File, and rejects any other URI
 * scheme with an IOException.
 */
package org.talend.transform.io.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class URIUtils
{
    private URIUtils()
    {
    }

    public static File toFile( String url )
        throws IOException
    {
        try
        {
            // Only spaces and backslashes are escaped, just so the URI parses; the returned File is built from the
            // unescaped string.
            URI uri = new URI( urlEncode( url ) );
            // No scheme means a plain path such as data/in.xml, which is used unchanged.
            if( uri.getScheme() == null )
                return new File( url );

            if( "file".equalsIgnoreCase( uri.getScheme() ) )
            {
                if( uri.getAuthority() != null )
                {
                    String relPath = url.replaceFirst( uri.getScheme() + ":", "" );
                    if( relPath.startsWith( "//" ) )
                        relPath = relPath.substring( 2 );
                    return new File( relPath );
                }
                return new File( uri );
            }
            else if( uri.getScheme().length() == 1 && Character.isLetter( uri.getScheme().charAt( 0 ) ) )
                // windows drive letter
                return new File( url );

            // Reached for schemes longer than one letter or a single non-letter; a drive path such
            // as C:\data\in.xml parses with scheme C and takes the branch above.
            throw new IOException( url + " is not a file" );
        }
        catch( URISyntaxException e )
        {
            throw new IOException( e );
        }
    }

    private static String urlEncode( String url )
    {
        return url.replace( " ", "%20" ).replace( "\\", "%5C" );
    }
}
