/*
 * Turns raw bytes into a hex dump through HexFormatter, using the given encoding or the sample's
 * encoding. The bytes come either from what was already written to an in-memory stream or from the
 * contents of a sample file in the workspace.
 */
package org.talend.transform.testrun.print;

import com.valtano.util.HexFormatter;
import com.valtano.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.sample.InputSampleFile;
import org.talend.transform.testrun.sample.SampleDataException;

/**
 * Utility methods to print binary
 */
public class BinaryPrintUtils {

    public static String printBinary(OutputStream outputStream, String encoding) {
        // Only a ByteArrayOutputStream exposes its written bytes, so any other stream yields null.
        if (outputStream instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) outputStream;
            HexFormatter hexFormatter = new HexFormatter();
            hexFormatter._encoding = encoding;
            hexFormatter._inputBytes = baos.toByteArray();
            hexFormatter.format(true);
            return hexFormatter._formattedString;
        } else {
            return null;
        }
    }

    public static String printBinary(InputSampleFile sampleFile) {

        IFile file = sampleFile.getFile();
        InputStream contents;
        try {
            contents = file.getContents();
        } catch (CoreException e) {
            // Read failures are rethrown as SampleDataException carrying the file, so callers can
            // tie the error to that sample.
            throw new SampleDataException(file, Messages.getMessage("TestRunUtils.loadFileError", file.getName()), e);
        }

        HexFormatter hexFormatter = new HexFormatter();
        try {
            // getEncoding may itself throw SampleDataException when the charset lookup fails; it
            // is not caught here, but the finally block still closes the stream.
            hexFormatter._encoding = sampleFile.getEncoding();
            hexFormatter._inputBytes = Util.getBytesFromInputStream(contents);
        } catch (IOException e) {
            throw new SampleDataException(file, Messages.getMessage("TestRunUtils.loadFileError", file.getName()), e);
        } finally {
            try {
                contents.close();
            } catch (IOException e) {
                // nothing more can be done if closing the stream fails
            }
        }
        hexFormatter.format(true);
        return hexFormatter._formattedString;
    }

}
