package org.talend.transform.parser.edifact.specs;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.talend.transform.parser.edifact.Messages;

/**
 * Unpacks a specs bundle into a temporary directory and records where the segment, composite,
 * element and code list specs and the message folder end up. An instance is returned only after
 * every one of them has been found.
 */
public class Extractor {

    private static final int BUFFER_SIZE = 0x7E70;

    private Path _msgFolder;

    private Path _segSpecs;

    private Path _compSpecs;

    private Path _elSpecs;

    private List<Path> _codesSpecs;

    /**
     * Instances are created through {@link #from(Path)}.
     */
    private Extractor() {
    }

    /**
     * Unzip the specs bundle in a temporary directory
     * 
     * @param zip Path to the specs bundle
     * @return Resulting model
     */
    public static Extractor from(Path zip) {
        return new Extractor().unzip(zip);

    }

    /**
     * Extrat the specs
     * 
     * @param zip Zip file to extract
     * @return the model
     */
    private Extractor unzip(Path zip) {
        try {
            // Split message definition files by folders
            Path destDir = Files.createTempDirectory("edifact_");
            // deleteOnExit removes paths in reverse order of registration, so the directory is
            // registered before any file in it and is deleted last, once it is empty.
            destDir.toFile().deleteOnExit();
            // Only the listed inner archives are written to disk; every other bundle entry is
            // skipped.
            unzip(zip, (zis, ze) -> {
                if (isRequiredZip(ze)) {
                    unzip(destDir, zis, ze);
                }
            });
            // This has to run after the whole bundle is read, because the fields are filled in
            // while entries are extracted.
            check(zip);
            return this;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Check if bundle contains required specs
     * 
     * @param zip Path to the specs bundle
     */
    private void check(Path zip) {

        if (_msgFolder == null) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_MissingMessageSpecs", zip));
        }

        if (_segSpecs == null) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_MissingSegmentSpecs", zip));
        }

        if (_compSpecs == null) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_MissingCompositeSpecs", zip));
        }

        if (_elSpecs == null) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_MissingElementSpecs", zip));
        }

        if (_codesSpecs == null) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_MissingCodesSpecs", zip));
        }
    }

    /**
     * Unzip a file allowing the caller to process the entries
     * 
     * @param path File to unzip
     * @param c Logic to execute on each entry
     */
    private void unzip(Path path, BiConsumer<ZipInputStream, ZipEntry> c) {
        try (InputStream is = new FileInputStream(path.toFile()); ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                c.accept(zis, ze);
                // Closing each entry moves the stream to the next one, even when the consumer read
                // nothing from it.
                zis.closeEntry();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extract a zip file entry. If the entry is a zip file, it is also uncompressed.
     * 
     * @param destDir Directory in which the zip file is extracted
     * @param zis Zip stream
     * @param ze Current zip entry
     */
    private void unzip(Path destDir, ZipInputStream zis, ZipEntry ze) {
        Path path = extract(destDir, zis, ze);
        // Extract submodule files as well
        if (isZip(ze)) {
            // An inner archive named "a/edcd.zip" is unpacked into "a/edcd" beside it, so its
            // files get a parent folder whose name ends in "cd".
            Path dest = destDir.resolve(folder(ze)).normalize();
            // Rejects a folder that normalizes to a path outside the temporary directory.
            if (!dest.startsWith(destDir)) {
                throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_UnsafeEntry", ze));
            }
            dest.toFile().deleteOnExit();
            dest.toFile().mkdir();
            // The nested archive is reread from the file just written, and its entries are
            // extracted without any further unpacking.
            unzip(path, (zis2, ze2) -> extract(dest, zis2, ze2));
        }
    }

    /**
     * Extract a zip file entry
     * 
     * @param destDir Directory in which the zip file is extracted
     * @param zis Zip stream
     * @param ze Current zip entry
     */
    private Path extract(Path destDir, ZipInputStream zis, ZipEntry ze) {
        // Normalizing first makes an entry such as "../x" resolve outside destDir, and the
        // startsWith check then rejects it.
        Path destFile = destDir.resolve(ze.getName()).normalize();
        if (!destFile.startsWith(destDir)) {
            throw new RuntimeException(Messages.getMessage("EdifactParser.InvalidSpecsZip_UnsafeEntry", ze));
        }
        // Parent folders are created here because an entry may come before its directory entry, or
        // have none.
        destFile.getParent().toFile().mkdirs();
        destFile.toFile().deleteOnExit();
        if (ze.isDirectory()) {
            destFile.toFile().mkdir();
        } else {
            // Only regular files are recorded; directory entries never reach set.
            extract(zis, destFile);
            set(destFile);
        }
        return destFile;
    }

    /**
     * Extract a zip file entry
     * 
     * @param zis Zip stream
     * @param destFile Destination file
     */
    private void extract(ZipInputStream zis, Path destFile) {
        try (OutputStream os = new FileOutputStream(destFile.toFile());
                BufferedOutputStream bos = new BufferedOutputStream(os)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            // Copies to the end of the current entry, not of the whole archive.
            while ((read = zis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks whether a zip entry is one of the spec archives needed from the specs bundle.
     * 
     * @param ze Zip entry
     * @return True if the current file is required
     */
    private boolean isRequiredZip(ZipEntry ze) {
        // Matching ignores case and looks only at the suffix, so entries inside folders are
        // accepted.
        String name = ze.getName().toLowerCase();
        // Keep only the message, segment, composite, element and code list archives
        if (name.endsWith("edmd.zip") || name.endsWith("trmd.zip") || name.endsWith("edsd.zip") || name.endsWith("trsd.zip")
                || name.endsWith("edcd.zip") || name.endsWith("trcd.zip") || name.endsWith("eded.zip") || name.endsWith("tred.zip")
                || name.endsWith("uncl.zip")) {

            return true;
        }

        return false;
    }

    /**
     * Store the current zip file entry for later construction
     * 
     * @param destFile Destination file
     */
    private void set(Path destFile) {
        // The kind of spec is decided by the name of the containing folder, which folder() derives
        // from the inner archive name.
        String fileName = destFile.getFileName().toString().toLowerCase();
        // Skip zip files
        if (fileName.endsWith(".zip")) {
            return;
        }
        String parentFolder = destFile.getParent().getFileName().toString().toLowerCase();
        // For cd, ed and sd, a later matching file replaces an earlier one. A name such as
        // "abcd.txt" contains "cd." and matches, while "readme.txt" is ignored.
        if (parentFolder.endsWith("cd")) {
            if (fileName.matches(".*?cd\\..*")) {
                _compSpecs = destFile;
            }
        } else if (parentFolder.endsWith("ed")) {
            if (fileName.matches(".*?ed\\..*")) {
                _elSpecs = destFile;
            }
        } else if (parentFolder.endsWith("md")) {
            // Any file in a folder ending in "md" marks that folder as the message spec folder.
            _msgFolder = destFile.getParent();
        } else if (parentFolder.endsWith("sd")) {
            if (fileName.matches(".*?sd\\..*")) {
                _segSpecs = destFile;
            }
        } else if (parentFolder.endsWith("cl")) {
            // The list is created on first use, so it stays null, and check fails, when no code
            // list file was extracted.
            if (_codesSpecs == null) {
                _codesSpecs = new ArrayList<>();
            }
            _codesSpecs.add(destFile);
        }
    }

    /**
     * Checks if a zip file entry is a zip file.
     * 
     * @param ze Zip entry
     * @return True is the entry is a zip file.
     */
    private boolean isZip(ZipEntry ze) {
        return ze.getName().toLowerCase().endsWith(".zip");
    }

    /**
     * Gets the directory name of a zip file entry. The directory is named after the zip file without its
     * extension.
     * 
     * @param ze Zip entry
     * @return the folder in which the file must be extracted
     */
    private String folder(ZipEntry ze) {
        validateFileName(ze.getName());
        // Here the entry name always ends in ".zip", so the last dot exists and only the extension
        // is cut.
        return ze.getName().substring(0, ze.getName().lastIndexOf('.'));
    }

    /**
     * Gets the message spec. files folder
     * 
     * @return the message spec. files folder
     */
    public Path getMsgFolder() {
        return _msgFolder;
    }

    /**
     * Gets the segment spec. file
     * 
     * @return the segmenet spec. file
     */
    public Path getSegSpecs() {
        return _segSpecs;
    }

    /**
     * Gets the composite spec. file
     * 
     * @return the composite spec. file
     */
    public Path getCompSpecs() {
        return _compSpecs;
    }

    /**
     * Gets the element spec. file
     * 
     * @return the element spec. file
     */
    public Path getElSpecs() {
        return _elSpecs;
    }

    /**
     * Gets the code spec. files
     * 
     * @return the code spec. files
     */
    public List<Path> getCodesSpecs() {
        return _codesSpecs;
    }

    /**
     * Validates that a zipfile name is safe by ensuring that the filename does not contain characters such as
     * '../' which are used in path traversal vulnerabilities
     *
     * @param fileName The name of a file to being uncompressed from the zip file
     * @throws IllegalArgumentException If the supplied name contains potentially unsafe values
     */
    private void validateFileName(String fileName) {
        // Any name containing "..", even inside a plain file name, is rejected.
        if (fileName == null || fileName.contains("..")) {
            throw new IllegalArgumentException(Messages.getMessage("EdifactParser.InvalidSpecsZip_UnsafeEntry", fileName));
        }
    }

}
