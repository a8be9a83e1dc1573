/*
 * Holds the list of input sample files that feed a root input element mapping; the list is created
 * on the first add. Lookups go by index, by input element path or by workspace file. Adding skips
 * any entry equal to one already held, with equality taken from InputSampleFile.equals.
 */
package org.talend.transform.testrun.sample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;

/**
 * Sample data used to contribute the input data of a root input element from a root input mapping
 */
public class SampleData {

    /**
     * Null until the first addInputSampleFile call; every reader checks for that, except the index
     * and first-entry getters.
     */
    private List<InputSampleFile> inputSampleFiles;

    public boolean addInputSampleFile(InputSampleFile sampleFile) {
        if (inputSampleFiles == null) {
            inputSampleFiles = new ArrayList<>();
        }
        // Returns false without adding when an equal sample is present, for example one that
        // differs only by name.
        return inputSampleFiles.contains(sampleFile) ? false : inputSampleFiles.add(sampleFile);
    }

    boolean removeInputSampleFile(InputSampleFile sampleFile) {
        boolean removed = false;
        if (inputSampleFiles != null) {
            removed = inputSampleFiles.remove(sampleFile);
        }
        return removed;

    }

    boolean removeAllInputSampleFiles() {
        if (inputSampleFiles != null && !inputSampleFiles.isEmpty()) {
            inputSampleFiles.clear();
            return true;
        }
        return false;
    }

    public InputSampleFile getInputSampleFile(int index) {
        // Throws if nothing was ever added or the index is out of range.
        return inputSampleFiles.get(index);
    }

    public InputSampleFile getInputSampleFile(String inputElemPath) {
        if (inputSampleFiles != null) {
            Optional<InputSampleFile> optionalSampleFile = inputSampleFiles.stream()
                .filter(isf -> isf.getInputElemPath().equals(inputElemPath)).findFirst();
            return optionalSampleFile.isPresent() ? optionalSampleFile.get() : null;
        } else {
            return null;
        }
    }

    public List<InputSampleFile> getInputSampleFiles() {
        // Callers get a copy, or an empty immutable list when nothing was ever added.
        return inputSampleFiles != null ? new ArrayList<>(inputSampleFiles) : Collections.emptyList();
    }

    public boolean hasInputSampleFiles() {
        if (inputSampleFiles != null && !inputSampleFiles.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean hasDefinedSampleFiles() {
        // True for an existing but emptied list, as after removeAllInputSampleFiles, yet false
        // when no sample was ever added.
        if (inputSampleFiles != null) {
            for (InputSampleFile inputSampleFile : inputSampleFiles) {
                if (!inputSampleFile.hasFile()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean hasInputSampleFile(IFile file) {
        if (inputSampleFiles != null) {
            for (InputSampleFile sampleFile : inputSampleFiles) {
                if (sampleFile.getFile() != null && sampleFile.getFile().equals(file)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public InputSampleFile getInputSampleFile(IFile file) {
        if (inputSampleFiles != null) {
            for (InputSampleFile sampleFile : inputSampleFiles) {
                if (sampleFile.getFile() != null && sampleFile.getFile().equals(file)) {
                    return sampleFile;
                }
            }
            return null;
        }
        return null;
    }

    public List<InputSampleFile> getInputSampleFiles(IFile file) {
        // Several samples can share one IFile, for instance under different input element paths,
        // so all matches are collected.
        List<InputSampleFile> sampleFiles = new ArrayList<>();
        if (inputSampleFiles != null) {
            for (InputSampleFile sampleFile : inputSampleFiles) {
                if (sampleFile.getFile() != null && sampleFile.getFile().equals(file)) {
                    sampleFiles.add(sampleFile);
                }
            }
            return sampleFiles;
        }
        return sampleFiles;
    }

    /**
     * Utility method that allows in many places to manage the use case of an input data that is defined from a single file
     */
    public boolean hasSingleInputSampleFile() {
        if (hasInputSampleFiles() && inputSampleFiles.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Utility method that allows in many places to manage the use case of an input data that is defined from a single file
     */
    public InputSampleFile getFirstInputSampleFile() {
        // Call only after hasInputSampleFiles or hasSingleInputSampleFile is true; otherwise the
        // list is null or empty and this throws.
        return inputSampleFiles.get(0);
    }

}
