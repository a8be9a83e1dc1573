/*
 * An output stream that discards everything; the inherited array writes end in this no-op.
 */
package org.talend.transform.io.utils;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream
    extends OutputStream
{
    @Override
    public void write( int b )
        throws IOException
    {
        // no-op
    }
}
