/*
 * Static helpers that read workspace files into strings and find their size on the local disk.
 * Read failures are wrapped in SampleDataException with a localized message naming the file. The
 * charset comes from the file itself, from an InputSampleFile, or from the caller. Size lookup
 * turns the IFile into a java.io.File, either directly from its location or through an EFS local
 * cache, and returns -1 when neither works.
 */
package org.talend.transform.testrun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleDataException;

public class TestRunUtils {

    public static final long CONTENT_SIZE_LIMIT = 500000;

    /**
     * IFile.getCharset gives the file's own encoding or the one it inherits from its container.
     */
    public static String getFileContentAsString( final IFile file ) {
        String charset;
        try {
            charset = file.getCharset();
        } catch ( CoreException e ) {
            throw new SampleDataException( file, Messages.getMessage( "TestRunUtils.loadFileError", file.getName() ), e ); //$NON-NLS-1$
        }
        return getFileContentAsString( file, charset );
    }

    public static String getFileContentAsString( InputSampleFile inputFile ) {
        return getFileContentAsString( inputFile.getFile(), inputFile.getEncoding() );
    }

    public static String getFileContentAsString( final IFile file, final String charset ) {
        String content;
        try {
            InputStream inputStream = file.getContents();
            content = readFile( inputStream, charset );
        } catch ( IOException | CoreException e ) {
            throw new SampleDataException( file, Messages.getMessage( "TestRunUtils.loadFileError", file.getName() ), e ); //$NON-NLS-1$
        }
        return content;
    }

    /**
     * Reads 1024-byte chunks until read returns -1. A 2500-byte stream is read as 1024, 1024 and
     * 452 bytes. Decoding all the bytes once at the end keeps multibyte characters that straddle
     * chunk boundaries intact. The caller's stream is closed in every case. An unknown charset
     * name raises UnsupportedEncodingException, which is an IOException.
     */
    public static String readFile( InputStream inputStream, String charset ) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ( ( length = inputStream.read( buffer ) ) != -1 ) {
                result.write( buffer, 0, length );
            }

            return result.toString( charset );
        } finally {
            inputStream.close();
            result.close();
        }
    }

    /**
     * A file that cannot be resolved locally yields -1. java.io.File.length returns 0 for a path
     * that does not exist.
     */
    public static long getSize( IFile sampleFile ) {
        File javaFile = toJavaFile( sampleFile );
        return javaFile != null ? javaFile.length() : -1;
    }

    /**
     * getLocation is null for resources outside the local file system. Those fall back to their
     * URI, and EFS.CACHE makes a local copy when needed. The method returns null if there is no
     * URI or the store fails.
     */
    public static File toJavaFile( IFile ifile ) {
        IPath path = ifile.getLocation();
        if ( path != null ) {
            return path.toFile();
        }

        URI uri = ifile.getLocationURI();
        if ( uri != null ) {
            try {
                IFileStore fileStore = EFS.getStore( uri );
                return fileStore.toLocalFile( EFS.CACHE, new NullProgressMonitor() );
            } catch ( CoreException e ) {
                return null;
            }
        }
        return null;
    }
}
