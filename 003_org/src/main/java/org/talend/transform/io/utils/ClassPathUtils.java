/*
 * Reads class-loader resources as streams or whole strings, checks whether they exist, and lists a
 * folder's resources from a .content index file inside it. The string readers share one buffered
 * read loop, and getFilesFromResourceFolderContent reuses that loop on the index stream.
 */
package org.talend.transform.io.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassPathUtils
{
    /**
     * Default buffer size
     */
    private static final int BUFFER_SIZE = 4096;

    private ClassPathUtils()
    {
    }

    public static InputStream getAsInputStream( ClassLoader cl, String resourceName )
        throws IOException
    {
        InputStream is = cl.getResourceAsStream( resourceName );
        // A missing resource becomes an IOException naming it and the loader's class instead of a
        // null; the caller owns the returned stream and must close it.
        if( is == null )
            throw new IOException( "Resource " + resourceName + " not found" + " in class loader "
                                   + cl.getClass().getSimpleName() );
        return is;
    }

    public static String getAsString( ClassLoader cl, String resourceName, String charsetName )
        throws IOException
    {
        // Try-with-resources closes the resource stream even when reading or decoding fails.
        try( InputStream is = getAsInputStream( cl, resourceName ) )
        {
            return getAsString( is, charsetName );
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks and leaves the stream open; an unknown charset
     * name throws UnsupportedEncodingException.
     */
    public static String getAsString( InputStream is, String charsetName )
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        for( int n; ( n = is.read( buffer ) ) != -1; )
        {
            baos.write( buffer, 0, n );
        }
        baos.flush();
        return baos.toString( charsetName );
    }

    public static boolean resourceExists( ClassLoader cl, String resourceName )
    {
        return cl.getResource( resourceName ) != null;
    }

    /**
     * The resources of a folder, as listed one a line in its ".content" file, e.g. "a.properties"
     * gives "folder/a.properties"; an empty list without the file.
     */
    public static List<String> getFilesFromResourceFolderContent( ClassLoader cl, String folder )
        throws IOException
    {
        List<String> files = new ArrayList<>();
        InputStream is = cl.getResourceAsStream( folder + "/.content" );
        if( is == null )
            return files;
        try
        {
            // \R splits on any line break, so LF and CRLF index files give the same entries; blank
            // lines are skipped and names are trimmed, e.g. folder maps with lines " a.xml " and
            // "" gives only maps/a.xml.
            for( String line : getAsString( is, "UTF-8" ).split( "\\R" ) )
            {
                if( !line.trim().isEmpty() )
                    files.add( folder + "/" + line.trim() );
            }
        }
        finally
        {
            is.close();
        }
        return files;
    }
}
