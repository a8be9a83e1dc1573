/*
 * Describes one sample input for an input element path. It holds the workspace file, an optional
 * java.io.File, the representation, encoding and binary flag, and any error met while resolving
 * the file. isValid decides whether the sample can be used, and getEncoding falls back to the
 * file's charset. Equality looks only at the binary flag, encoding, file, path and representation,
 * so name, java file and error do not take part.
 */
package org.talend.transform.testrun.sample;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.Messages;

/**
 * An input file used to contribute the input data for a given root input element.
 */
public class InputSampleFile {

    private String inputElemPath;

    private String name;

    private IFile file;

    private File javaFile;

    private SchemaExternalConstants.Representation representation;

    private String encoding;

    private boolean binary;

    /**
     * Set when the file could not be resolved or read; its presence alone makes the sample
     * invalid.
     */
    private SampleDataException fileException;

    public InputSampleFile(String inputElemPath, String name) {
        // Leaves file, representation and encoding null, so isValid stays false until they are
        // set.
        this(inputElemPath, name, null, null, null, null, false);
    }

    public InputSampleFile(String inputElemPath, String name, IFile file, SampleDataException fileException) {
        // Representation and encoding stay null here, so this sample is invalid until they are
        // set, even if the exception is null.
        this(inputElemPath, name, file, null, null, null, false);
        this.fileException = fileException;
    }

    public InputSampleFile(String inputElemPath, String name, IFile file, File javaFile,
            SchemaExternalConstants.Representation representation, String encoding, boolean binary) {
        super();
        this.inputElemPath = inputElemPath;
        this.name = name;
        this.file = file;
        this.javaFile = javaFile;
        this.representation = representation;
        this.encoding = encoding;
        this.binary = binary;
    }

    public boolean isValid() {
        // Checks the encoding field, not getEncoding, so a file with a workspace charset but no
        // explicit encoding is still invalid.
        if (file == null || fileException != null || representation == null || encoding == null) {
            return false;
        } else {
            return true;
        }
    }

    public String getInputElemPath() {
        return inputElemPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasFile() {
        if (file != null) {
            return true;
        }
        return false;
    }

    public IFile getFile() {
        return file;
    }

    public void setFile(IFile file) {
        this.file = file;
    }

    public boolean hasJavaFile() {
        if (javaFile != null) {
            return true;
        }
        return false;
    }

    public File getJavaFile() {
        return javaFile;
    }

    public void setJavaFile(File javaFile) {
        this.javaFile = javaFile;
    }

    public boolean hasFileException() {
        if (fileException != null) {
            return true;
        }
        return false;
    }

    public SampleDataException getFileException() {
        return fileException;
    }

    public void setFileException(SampleDataException fileException) {
        this.fileException = fileException;
    }

    public SchemaExternalConstants.Representation getRepresentation() {
        return representation;
    }

    public void setRepresentation(SchemaExternalConstants.Representation representation) {
        this.representation = representation;
    }

    public boolean isBinary() {
        return binary;
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public String getEncoding() {
        // An explicit encoding wins; otherwise the IFile charset is used, and with no file the
        // result is null.
        if (encoding != null) {
            return encoding;
        } else {
            if (file != null) {
                try {
                    return file.getCharset();
                } catch (CoreException e) {
                    // A charset lookup failure surfaces as an unchecked SampleDataException tied
                    // to the file.
                    throw new SampleDataException(file, Messages.getMessage("SampleData.fileError"), e);  //$NON-NLS-1$
                }
            } else {
                return null;
            }
        }
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals; changing any of them while the object sits in
        // a hash-based collection would lose it there.
        return Objects.hash(binary, encoding, file, inputElemPath, representation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InputSampleFile other = (InputSampleFile) obj;
        // Two samples that differ only by name, java file or error are equal, which is how
        // SampleData detects duplicates.
        if (binary != other.binary)
            return false;
        if (!Objects.equals(encoding, other.encoding))
            return false;
        if (!Objects.equals(file, other.file))
            return false;
        if (!Objects.equals(inputElemPath, other.inputElemPath))
            return false;
        if (representation != other.representation)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // javaFile and fileException are left out of the text.
        return "InputSampleFile [inputElemPath=" + inputElemPath + ", name=" + name + ", file=" + file //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ", representation=" + representation + ", encoding=" + encoding + ", binary=" + binary + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

}
