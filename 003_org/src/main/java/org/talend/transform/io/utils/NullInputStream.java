package org.talend.transform.io.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An empty stream: every read is at its end.
 */
public class NullInputStream
    extends InputStream
{
    @Override
    public int read()
        throws IOException
    {
        return -1;
    }
}
