package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;
import org.talend.transform.record.IBytesRecord;
import org.talend.transform.record.IRecordIterator;

/**
 * This class is a caching {@link IRecordIterator}, serializing records when there are traversed for the first time.
 * The records are cached in a newly created temporary folder.
 */
@SuppressWarnings("restriction")
public class CachingRecordIterator implements IRecordIterator {

    /**
     * This separates file name, record number and offset in cache names. calculateOffset reads the
     * text after the last separator, so the offset must stay last.
     */
    private static final String NAME_SEPARATOR = "_";

    private String fileName;

    private String cacheFolder;

    /**
     * The current record number, the first records starts for 1. 0 means we are before the first record.
     */
    int currentRecordNumber;

    private IRecordIterator recordIterator;

    /**
     * Greatest record number of iterated records.
     */
    int currentIteratedRecNumber;

    private IBytesRecord currentRecord;

    private InputStream fileInputStream;

    /**
     * File type of file containing saved records
     */
    private static final String FILE_EXT = ".record";

    /**
     * IBytesRecord wrapper of a byte array. It also holds the start offsets of the record in the file.
     */
    class CachedRecord implements IBytesRecord {

        /**
         * This is the start offset reported by the wrapped iterator. For cached records it is
         * parsed back from the file name.
         */
        private long offset;

        /**
         * Record value
         */
        byte[] value;

        public CachedRecord(long offset, byte[] value) {
            super();
            this.offset = offset;
            this.value = value;
        }

        @Override
        public long getStart() {
            return offset;
        }

        @Override
        public int getLen() {
            return value.length;
        }

        @Override
        public byte[] getValue() {
            return value;
        }

    }

    /**
     * fileName must be set before initializeCache, because the temp folder name is built from it.
     * Both counters start at 0, before the first record.
     */
    public CachingRecordIterator(File file, IRecordIterator signatureIterator) throws IOException {
        // For example, /data/in.txt gives "in".
        this.fileName = new Path(file.getAbsolutePath()).removeFileExtension().lastSegment();
        this.recordIterator = signatureIterator;
        initializeCache();
        try {
            initializeSignatureIterator(file);
        } catch (IOException | RuntimeException e) {
            tearDown();
            throw e;
        }
        currentIteratedRecNumber = 0;
        currentRecordNumber = 0;
    }

    /**
     * The signature iterator is initialized.
     * 
     * @param file
     * 
     * @throws IOException
     */
    private void initializeSignatureIterator(File file) throws IOException {
        fileInputStream = new FileInputStream(file);
        initialize(fileInputStream, 0, file.length());
    }

    /**
     * A temporary folder containing this iterator records is created. The folder name starts with the file name
     * followed by the current nano time.
     * 
     * @throws IOException
     */
    void initializeCache() throws IOException {
        // The nano time keeps folder prefixes apart for iterators over the same file.
        // createTempDirectory also adds its own unique suffix.
        File cacheFolderDir = Files.createTempDirectory(fileName + Long.toString(System.nanoTime())).toFile();
        cacheFolder = cacheFolderDir.getAbsolutePath();
    }

    @Override
    public void initialize(InputStream inputStream, long startPosition, long inputSegmentLength) throws IOException {
        // startPosition is ignored, so the wrapped iterator always starts at offset 0.
        recordIterator.initialize(inputStream, 0, inputSegmentLength);
    }

    @Override
    public boolean nextRecord() throws IOException {
        if (goToRecord(currentRecordNumber + 1) == null) {
            return false;
        }
        return true;
    }

    /**
     * Going back reads earlier records from their cache files instead of re-parsing. Going below
     * record 1 yields no cached file, so the result is false.
     */
    public boolean previousRecord() throws IOException {
        if (goToRecord(currentRecordNumber - 1) == null) {
            return false;
        }
        return true;
    }

    @Override
    public float getProgress() {
        return recordIterator.getProgress();
    }

    @Override
    public long getTotalBytesRead() {
        return recordIterator.getTotalBytesRead();
    }

    @Override
    public IBytesRecord getCurrentRecord() {
        return currentRecord;
    }

    /**
     * The iterator goes to a specific record number.
     * 
     * @param targetIndex record reference
     * 
     * @return the record, or null if there is none
     * 
     * @throws IOException
     */
    public IBytesRecord goToRecord(int targetIndex) throws IOException {
        // Records up to currentIteratedRecNumber are on disk. Later ones need the wrapped
        // iterator, which only moves forward. currentRecordNumber takes the target even when null
        // is returned.
        if (targetIndex <= currentIteratedRecNumber) {
            currentRecord = loadRecordFromCache(targetIndex);
        } else {
            currentRecord = iterateToRecord(targetIndex);
        }
        currentRecordNumber = targetIndex;
        return currentRecord;
    }

    /**
     * Iterates and caches all records until the specific record number is reached.
     * 
     * @param targetIndex Record number to iterate to
     * 
     * @return Record number targetIndex
     * 
     * @throws IOException
     */
    private IBytesRecord iterateToRecord(int targetIndex) throws IOException {
        IBytesRecord record = null;

        // Every record passed on the way is cached, so later jumps back to it hit the cache. If
        // the wrapped iterator runs out, the last record read in this call is returned, or null if
        // none was read.
        while (recordIterator.nextRecord()) {
            record = recordIterator.getCurrentRecord();

            // we start from 0, i.e. currentIteratedRecNumber a first it has 1
            currentIteratedRecNumber++;
            byte[] currentRec = record.getValue();
            File cachedRecord = getCachedRecordFile(currentIteratedRecNumber);

            // avoid recaching a record
            if ((cachedRecord == null || !cachedRecord.exists())) {
                cacheRecord(currentRec, currentIteratedRecNumber, record.getStart());
            }

            if (currentIteratedRecNumber >= targetIndex) {
                break;
            }
        }
        currentRecordNumber = targetIndex;

        return record;
    }

    /**
     * Builds the cache file name of a record from the file name, the record index and the record offset, separated by
     * a _.
     * 
     * @param recordIndex
     * @param offset
     * @param includeExt whether the file extension is appended
     * @return the record file name
     */
    String getRecordFileName(int recordIndex, String offset, boolean includeExt) {
        // For file "in", record 3 and offset 120 this gives "in_3_120.record". With an empty
        // offset and no extension it gives the lookup prefix "in_3_". The trailing separator keeps
        // record 1 from matching "in_10_...".
        String prefix = fileName + NAME_SEPARATOR + recordIndex + NAME_SEPARATOR + offset;
        String suffix = includeExt ? FILE_EXT : "";
        return prefix + suffix;
    }

    /**
     * Caches the record data in a newly created file of the record cache name.
     * 
     * @param value Record data in bytes
     * @param recordNumber Record number in the file
     * @param offset Record start offset position in the file
     */
    private void cacheRecord(byte[] value, int recordNumber, long offset) {
        // A write failure only prints a trace. The record then has no file, and loading it returns
        // null.
        File file = new File(cacheFolder + File.separator + getRecordFileName(recordNumber, String.valueOf(offset), true));

        try (OutputStream fos = new FileOutputStream(file);) {
            fos.write(value);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            // not expected
            e.printStackTrace();
        }
    }

    /**
     * Finds the cached file of a record in the cache folder.
     * 
     * @param targetIndex record number
     * 
     * @return the cached record file, or null if the record is not cached
     */
    File getCachedRecordFile(int targetIndex) {
        File cachedRec = new File(cacheFolder);
        final String prefixFileName = getRecordFileName(targetIndex, "", false);

        File[] files = cachedRec.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().startsWith(prefixFileName)) {
                    return true;
                }
                return false;
            }
        });
        // Only the first match is used, since each record number is written at most once.
        return files.length > 0 ? files[0] : null;
    }

    /**
     * Gets a cached file from cache folder and returns its record object.
     * 
     * @param targetIndex
     * 
     * @return the cached record, or null if it can't be loaded
     */
    private IBytesRecord loadRecordFromCache(int targetIndex) {

        File cachedRec = getCachedRecordFile(targetIndex);

        if (cachedRec == null || !cachedRec.exists()) {
            return null;
        }

        try (FileInputStream is = new FileInputStream(cachedRec);) {
            // The whole record is read into one array sized from the file length, cast to int.
            byte[] recBytes = new byte[(int) cachedRec.length()];
            is.read(recBytes);
            is.close();

            return new CachedRecord(calculateOffset(cachedRec), recBytes);

        } catch (Exception e) {
            e.printStackTrace();
            // log this ex to user
        }
        return null;
    }

    /**
     * For "in_3_120.record" this returns 120.
     */
    private static long calculateOffset(File cachedRec) {
        Path path = new Path(cachedRec.getAbsolutePath());

        String fileName = path.removeFileExtension().lastSegment();
        int index = fileName.lastIndexOf(NAME_SEPARATOR);
        String property = fileName.substring(index + 1);
        return Long.valueOf(property).longValue();
    }

    /**
     * Clean up cache
     */
    public void tearDown() {
        if (cacheFolder != null) {
            File cacheDir = new File(cacheFolder);
            // If the recursive delete fails, the folder is left for the JVM to delete on exit.
            if (!FileUtils.deleteFile(cacheDir)) {
                cacheDir.deleteOnExit();
            }
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                // we will try to clear system space, so we will let OS freeing it at some point
            }
        }

    }
}
