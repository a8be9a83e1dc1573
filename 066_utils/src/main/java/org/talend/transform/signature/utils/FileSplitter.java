package org.talend.transform.signature.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.signature.Signature;

/**
 * Splits a file into pieces that each start with the signature. A new piece starts at a signature
 * only once the current piece would grow past the maximum split size, so pieces may exceed that
 * size.
 */
public class FileSplitter {
    private static final Logger LOG = LoggerFactory.getLogger(FileSplitter.class);

    private final byte[] _buffer;
    private final Signature _signature;
    private final FileSplitterOutputProvider _outputFileProvider;
    private final long _maxSplitSize;
    private final File _inputFile;

    private SimpleDateFormat _df = new SimpleDateFormat("yyyy.MM.dd '@' HH:mm:ss z");

    /**
     * @param inputFile
     * @param signature
     * @param outputFileProvider
     * @param maxSplitSize
     * @param bufferLen
     */
    public FileSplitter(File inputFile, Signature signature, FileSplitterOutputProvider outputFileProvider,
            long maxSplitSize, int bufferLen) {
        if (inputFile == null) {
            throw new IllegalArgumentException("You must provide an input file");
        }

        if (!inputFile.exists()) {
            throw new IllegalArgumentException("The input file provided '" + inputFile + "' does not exist");
        }
        // The signature and output provider are stored unchecked. bufferLen fixes the read size
        // for the whole run.
        this._inputFile = inputFile;

        this._signature = signature;
        this._outputFileProvider = outputFileProvider;
        this._maxSplitSize = maxSplitSize;
        this._buffer = new byte[bufferLen];
    }

    public void split() {
        LOG.info("Started at {} for file '{}'", _df.format(new Date()), _inputFile);
        LOG.info("Input file size    : {}", _inputFile.length());
        LOG.info("Read buffer size   : {}", _buffer.length);
        LOG.info("Maximum split size : {}", _maxSplitSize);

        long splitStart = System.currentTimeMillis();
        InputStream is = null;
        try {
            is = new FileInputStream(_inputFile);
            split(is);
        } catch (FileNotFoundException e) {
            LOG.error("The input file provided '{}' was not found", _inputFile, e);
        } catch (IOException e) {
            LOG.error("Error reading input file '{}'", _inputFile, e);
            throw new RuntimeException("Error reading input file '" + _inputFile + "'", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG.error("Error closing input file '{}'", _inputFile, e);
                }
            }
            // The last split must be closed before the total is logged, because the total counts
            // only closed files.
            _outputFileProvider.close();
            LOG.info("Total bytes written: {}", _outputFileProvider.getTotalBytesWritten());

            long duration = System.currentTimeMillis() - splitStart;
            // For example, 3723004 ms prints as 1:02:03.004.
            LOG.info("Ended in {}", String.format("%d:%02d:%02d.%03d", //
                    duration / 3600000, // hours
                    (duration % 3600000) / 60000, // min
                    (duration % 60000) / 1000, // sec
                    (duration % 1000) // ms
                    ));
        }
    }

    /**
     * Perform splitting.
     * 
     * @throws IOException
     */
    private void split(InputStream inputStream) throws IOException {
        int bytesRead;
        do {
            // IOUtils.read fills the buffer unless the input ends, so a short read means the input
            // is exhausted and ends the loop. An input whose length is a multiple of the buffer
            // size ends with one read of zero bytes.
            bytesRead = IOUtils.read(inputStream, _buffer);
            int pos = 0;

            // look for signature if file sie expected to exceed requested split size
            if (isLookForSignature(bytesRead)) {
                pos += lookForSignature(pos, bytesRead);
            }

            // if not split already create, write buffer into current split file if anything remaining
            if (pos < bytesRead) {
                // Until the first signature opens a split file, the provider discards writes.
                // Bytes before the first signature therefore go to no split.
                _outputFileProvider.writeToSplit(_buffer, pos, bytesRead - pos);
            }
        } while (bytesRead >= _buffer.length);
    }

    /**
     * Determines if signature should be matched against appropriate buffer.
     * 
     * @param bytes
     * @return
     */
    private boolean isLookForSignature(int bytes) {
        if (!_outputFileProvider.isOpen()) {
            return true;
        }
        // For example, with a 100-byte maximum, 80 bytes already in the current split and a
        // 64-byte buffer, 144 > 100, so this buffer is searched.
        return _outputFileProvider.getSplitSize() + bytes > this._maxSplitSize;
    }

    /**
     * Look for signature in buffer from start index.
     * 
     * @param start
     * @param len
     * @throws IOException
     */
    private int lookForSignature(int start, int len) throws IOException {
        int pos = start;
        boolean found = false;

        // The matcher restarts for every buffer, so only a signature lying wholly inside this
        // buffer is found, and only the first one. The rest of the buffer goes to the new split.
        _signature.init();
        for (; pos < start + len; pos++) {
            if (_signature.add(_buffer[pos])) {
                if (_signature.isComplete()) {
                    signatureFound(start, pos);
                    found = true;
                    break; // we leave start to looks for another pattern
                }
            }
        }

        // This is the index just past the signature's last byte. The signature bytes themselves
        // were already written by signatureFound.
        return found ? pos + 1 : start;
    }

    /**
     * One buffer psition where we found the signatures and the current position of the cursor, we now know when to split the current
     * file and prepare a new one.
     * 
     * @param start
     * @param endPos
     * @throws IOException
     */
    private void signatureFound(int start, int endPos) throws IOException {
        // close splitFile
        if (_outputFileProvider.isOpen()) {
            // Writes the bytes preceding the signature, with the length measured from index 0; the
            // only caller passes start 0. For example, a 4-byte signature ending at index 9 leaves
            // indices 0 to 5, six bytes, for the old split.
            _outputFileProvider.writeToSplit(_buffer, start, endPos - _signature.getLength() + 1);
            _outputFileProvider.close();
        }

        // open new split file
        _outputFileProvider.open();

        // write signature to newly opened split file
        _outputFileProvider.writeToSplit(_signature.getBuffer(), 0, _signature.getLength());
    }
}
