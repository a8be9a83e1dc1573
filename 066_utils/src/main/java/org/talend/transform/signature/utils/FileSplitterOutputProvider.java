package org.talend.transform.signature.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes split files one at a time into a folder. It tracks the size of the current file and the
 * total size of the closed ones.
 */
public class FileSplitterOutputProvider {
    private static final Logger LOG = LoggerFactory.getLogger(FileSplitterOutputProvider.class);

    private final File _folder;
    private final String _prefix;
    private final String _extension;

    private int _count;

    private File _outputFile;
    private OutputStream _outputStream;
    private long _splitSize;
    private long _totalBytesWritten;

    /**
     * @param folder The folder receiving the output split files
     * @param prefix The prefix of the split file
     * 
     *               <pre>
     * The generated file names will be like this :
     * &lt;pre>&lt;index of split>.&lt;extension>
     * 
     * Example : file location/name global&#046tff
     * </pre>
     * 
     *               produces the split files :
     * 
     *               <pre>
     * &lt;pre>file0.&lt;extension>
     * &lt;pre>file1.&lt;extension>
     * &lt;pre>...
     * </pre>
     */
    public FileSplitterOutputProvider(File folder, String prefix) {
        this(folder, prefix, null);
    }

    /**
     * @param folder The folder receiving the output split files
     * @param prefix The prefix of the split file
     * @param extension The extension of the split file
     * 
     *               <pre>
     * The generated file names will be like this :
     * &lt;pre>&lt;index of split>.&lt;extension>
     * 
     * Example : file location/name global.tff
     * </pre>
     * 
     *               produces the split files :
     * 
     *               <pre>
     * &lt;pre>file0.&lt;extension>
     * &lt;pre>file1.&lt;extension>
     * &lt;pre>...
     * </pre>
     */
    public FileSplitterOutputProvider(File folder, String prefix, String extension) {
        this._folder = folder;
        this._prefix = prefix;
        this._extension = extension;
        this._totalBytesWritten = 0;
    }

    /**
     * Open a new split file.
     */
    public void open() throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(_prefix);
        // The index counts opens from 0. For example, prefix "global" and extension "tff" give
        // global0.tff, then global1.tff. A null or blank extension gives global0.
        sb.append(_count);
        if (isNotBlank(_extension)) {
            sb.append('.').append(_extension);
        }

        File file = new File(_folder, sb.toString());

        // The count is incremented only after the name is built, so the first file gets index 0.
        _count++;
        _outputFile = file;
        // An existing file with the same name is overwritten. The previous stream is not closed
        // here, so callers must close it first.
        _outputStream = new FileOutputStream(file);
        _splitSize = 0;
    }

    /**
     * Close current split file.
     */
    public void close() {
        if (_outputStream != null) {
            try {
                _outputStream.close();
                // The size is added only when the close succeeds, so a file whose close failed is
                // left out of the total.
                _totalBytesWritten += _splitSize;
            } catch (IOException e) {
                LOG.error("Error closing output file", e);
            }

            LOG.info("File created '{}', size {}", _outputFile, _outputFile.length());
            _outputStream = null;
        }
    }

    /**
     * Write to opened split file.
     * 
     * @param buffer
     * @param pos
     * @param len
     */
    public void writeToSplit(byte[] buffer, int pos, int len) throws IOException {
        // Before the first open, writes are silently dropped.
        if (_outputStream != null) {
            _outputStream.write(buffer, pos, len);
            _splitSize += len;
        }
    }

    /**
     * Is there a split file opened ?
     * 
     * @return
     */
    public boolean isOpen() {
        return _outputStream != null;
    }

    /**
     * @return the size of current split.
     */
    public long getSplitSize() {
        return _splitSize;
    }

    /**
     * @return the total number of bytes written to all closed split files.
     */
    public long getTotalBytesWritten() {
        return _totalBytesWritten;
    }

    /**
     * Tells whether the string contains at least one non-whitespace character.
     * 
     * @param str
     * @return
     */
    private static boolean isNotBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return false;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true; // blank only if all chars are whitespace
            }
        }
        return false;
    }

}
