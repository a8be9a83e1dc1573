package org.talend.transform.dsql.map.editor.testrun.binary;

import com.valtano.util.HexFormatter;
import com.valtano.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.testrun.history.SampleFile;
import org.talend.transform.dsql.map.editor.testrun.view.sample.SampleDataException;

/**
 * Utilities to print binary values.
 */
public class BinaryPrintUtils {

    /**
     * Print a binary stream into string.
     * 
     * @param os the binary stream
     * @param encoding the encoding of the binary stream
     * @return the formatted string, or null if the stream is not a byte array stream
     */
    public static String printBinary(OutputStream os, String encoding) {
        String binaryText = null;
        // Only a ByteArrayOutputStream exposes the bytes written to it, so any other stream type
        // yields null.
        if (os instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream baos = (ByteArrayOutputStream) os;
            HexFormatter formatter = new HexFormatter();
            formatter._encoding = encoding;
            // toByteArray() returns a copy, so bytes written to the stream afterwards do not
            // appear in the formatted text.
            formatter._inputBytes = baos.toByteArray();
            formatter.format(true);
            binaryText = formatter._formattedString;
        }
        return binaryText;
    }

    /**
     * Print a binary sample file into string.
     * 
     * @param sampleFile the sample file
     * @return the formatted string
     */        
    public static String printBinary(SampleFile sampleFile) {        
        final IFile file = sampleFile.getFile();
        final InputStream binarySample;
        try {
            binarySample = file.getContents();
        } catch (CoreException e) {
            throw new SampleDataException(file, Messages.getMessage("DsqlTestRunUtils.loadFileError", file.getName()), e);//$NON-NLS-1$
        }
        
        // getEncoding() falls back to the file charset, and that lookup can itself throw
        // SampleDataException.
        HexFormatter formatter = new HexFormatter();
        try {
            formatter._encoding = sampleFile.getEncoding();
            formatter._inputBytes = Util.getBytesFromInputStream(binarySample);
        } catch (IOException e) {
            // A read failure is reported with the same message as an open failure, so callers see
            // one error kind for both.
            throw new SampleDataException(file, Messages.getMessage("DsqlTestRunUtils.loadFileError", file.getName()), e);//$NON-NLS-1$
        } finally {
            try {
                binarySample.close();
            } catch (IOException e) {
                // nothing more can be done if closing the stream fails
            }
        }
        formatter.format(true);
        return formatter._formattedString;
    }
}
