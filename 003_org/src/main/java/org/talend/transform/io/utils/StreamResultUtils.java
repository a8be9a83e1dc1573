package org.talend.transform.io.utils;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.io.ObjectResult;

public class StreamResultUtils
{
    /**
     * Returns null when the result holds no OutputStream, including a StreamResult set up with a
     * Writer.
     */
    public static OutputStream getOutputStream( Result result )
    {
        // An ObjectResult never reaches the StreamResult branch; a non-stream object gives null.
        if( result instanceof ObjectResult<?> )
        {
            Object object = ( (ObjectResult<?>) result ).getObject();
            if( object instanceof OutputStream )
                return (OutputStream) object;
        }
        else if( result instanceof StreamResult )
            return ( (StreamResult) result ).getOutputStream();

        return null;
    }

    /**
     * Same rules as getOutputStream, for a Writer.
     */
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
}
