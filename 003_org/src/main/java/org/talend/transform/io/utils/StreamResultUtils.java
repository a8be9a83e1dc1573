/*
 * Gets the byte stream or character writer behind a JAXP Result, whether it is an ObjectResult
 * wrapping one or a StreamResult, and can fall back to opening a file named by the result's system
 * id. getWriterOrStream chains these steps: a wrapped writer first, then a wrapped or file stream
 * wrapped in a writer.
 */
package org.talend.transform.io.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.io.ObjectResult;

public class StreamResultUtils
{
    public static OutputStream getOutputStream( Result result )
    {
        if( result instanceof ObjectResult<?> )
        {
            Object object = ( (ObjectResult<?>) result ).getObject();
            // An ObjectResult holding any other object gives null without the StreamResult check;
            // a null result also gives null.
            if( object instanceof OutputStream )
                return (OutputStream) object;
        }
        else if( result instanceof StreamResult )
            return ( (StreamResult) result ).getOutputStream();

        return null;
    }

    public static Writer getWriter( Result result )
    {
        if( result instanceof ObjectResult<?> )
        {
            Object object = ( (ObjectResult<?>) result ).getObject();
            if( object instanceof Writer )
                return (Writer) object;
        }
        else if( result instanceof StreamResult )
            return ( (StreamResult) result ).getWriter();

        return null;
    }

    /**
     * The stream of the result, else a new stream to the file of its system id (a file URI), else
     * null.
     */
    public static OutputStream getOutputStreamOrFile( Result result ) throws IOException
    {
        OutputStream outputStream = getOutputStream( result );
        if( outputStream == null && result != null && result.getSystemId() != null )
        {
            try
            {
                // The system id must be an absolute file URI such as file:/out/result.xml, or
                // File(URI) throws IllegalArgumentException; the caller owns the opened stream and
                // must close it.
                outputStream = new FileOutputStream( new File( new URI( result.getSystemId() ) ) );
            }
            catch( URISyntaxException e )
            {
                throw new IOException( e );
            }
        }
        return outputStream;
    }

    /**
     * The writer of the result, else a writer in the given encoding on the stream that
     * getOutputStreamOrFile gives, else null.
     */
    public static Writer getWriterOrStream( Result result, String encoding ) throws IOException
    {
        Writer writer = getWriter( result );
        if( writer != null )
            return writer;
        OutputStream outputStream = getOutputStreamOrFile( result );
        // The encoding applies only here; a writer taken directly from the result keeps its own.
        return outputStream == null ? null : new OutputStreamWriter( outputStream, encoding );
    }
}
