/*
 * Turns a producer that writes to an OutputStream into an InputStream: the producer runs on its
 * own thread and feeds a 256 KiB pipe that the caller reads. The wrapper handed to the caller
 * shares a latch and an exception slot with that thread. Closing it drains the pipe, waits for the
 * producer to finish and then rethrows any failure the producer had.
 */
package org.talend.transform.io.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class PipeStreamUtils
{
    private static final class InputStreamWithFinalExceptionCheck
        extends FilterInputStream
    {
        private final AtomicReference<IOException> exception = new AtomicReference<>( null );

        private final CountDownLatch complete = new CountDownLatch( 1 );

        public InputStreamWithFinalExceptionCheck( InputStream stream )
        {
            super( stream );
        }

        @Override
        public void close()
            throws IOException
        {
            try
            {
                byte[] rest = new byte[ 8192 ];
                // Draining ends only when the producer thread closes its end of the pipe, which it
                // does after counting the latch down.
                while( in.read( rest ) != -1 )
                {
                    // discard unread output so a producer blocked on the full pipe can finish
                }
                complete.await(); // throws InterruptedException :-(
                IOException e = exception.get();
                if( e != null )
                {
                    // A producer failure surfaces only here, so a reader that reaches end of
                    // stream must still call close to learn of it.
                    throw e;
                }
            }
            catch( InterruptedException e )
            {
                throw new IOException( "Interrupted while waiting for synchronised closure" );
            }
            finally
            {
                // Runs on every path, including interruption and a producer failure.
                super.close();
            }
        }

        public void fail( IOException e )
        {
            exception.set( e );
        }

        public void countDown()
        {
            complete.countDown();
        }
    }

    public static final int PIPE_BUFFER_SIZE = 262144;

    public static InputStream get( PipeProducer producer )
        throws IOException
    {
        final PipedInputStream in = new PipedInputStream( PIPE_BUFFER_SIZE );
        final InputStreamWithFinalExceptionCheck inWithException = new InputStreamWithFinalExceptionCheck( in );
        // Piped streams must not be read and written on one thread, because a full buffer would
        // then block forever; this is why the producer gets its own thread.
        final PipedOutputStream out = new PipedOutputStream( in );

        (
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        producer.execute( out );
                    }
                    catch( Exception e )
                    {
                        inWithException.fail( new IOException( e ) );
                    }
                    finally
                    {
                        // Counted down after any fail call, so close sees the stored exception
                        // once await returns.
                        inWithException.countDown();
                        try
                        {
                            out.close();
                        }
                        catch( IOException e )
                        {
                        }
                    }
                }
            } ) ).start();

        return inWithException;
    }

    public interface PipeProducer
    {
        public void execute( OutputStream os )
            throws IOException;
    }
}
