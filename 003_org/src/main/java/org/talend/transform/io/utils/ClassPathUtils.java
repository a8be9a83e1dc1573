package org.talend.transform.io.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassPathUtils
{
    /**
     * Default buffer size
     */
    private static final int BUFFER_SIZE = 4096;

    private ClassPathUtils()
    {
    }

    /**
     * Turns a missing resource into an IOException instead of returning null.
     */
    public static InputStream getAsInputStream( ClassLoader cl, String resourceName )
        throws IOException
    {
        InputStream is = cl.getResourceAsStream( resourceName );
        if( is == null )
            throw new IOException( "Resource " + resourceName + " not found" + " in class loader "
                                   + cl.getClass().getSimpleName() );
        return is;
    }

    public static String getAsString( ClassLoader cl, String resourceName, String charsetName )
        throws IOException
    {
        return getAsString( getAsInputStream( cl, resourceName ), charsetName );
    }

    /**
     * Reads to end of stream into memory, then decodes; an unknown charset name throws
     * UnsupportedEncodingException. Closing the stream is left to the caller.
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
}
