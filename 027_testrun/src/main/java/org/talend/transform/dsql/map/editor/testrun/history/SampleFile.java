package org.talend.transform.dsql.map.editor.testrun.history;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.testrun.view.sample.SampleDataException;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * The sample file definition.
 */
public class SampleFile {

    private IFile file;
    private SchemaExternalConstants.Representation representation;
    private String encoding;
    private boolean binary;

    /**
     * Sample file definition
     * 
     * @param file the file
     * @param representation the representation
     * @param encoding the encoding
     * @param binary if file is of binary type
     */
    public SampleFile(IFile file, SchemaExternalConstants.Representation representation, String encoding,
            boolean binary) {
        this.file = file;
        this.representation = representation;
        this.encoding = encoding;
        this.binary = binary;
    }

    /**
     * Get the sample file name
     * 
     * @return the sample file name
     */
    public String getName() {
        return file.getName();
    }

    /**
     * Get the sample file
     * 
     * @return the sample file
     */
    public IFile getFile() {
        return file;
    }

    /**
     * Get the sample file representation
     * 
     * @return the sample file representation
     */
    public SchemaExternalConstants.Representation getRepresentation() {
        return representation;
    }

    /**
     * Check if the sample file is of binary type
     * 
     * @return if the sample file is of binary type
     */
    public boolean isBinary() {
        return binary;
    }

    /**
     * Get sample file encoding<br>
     * If no encoding defined in sample file, the file charset is returned
     * 
     * @return the sample file encoding if defined, the file charset otherwise
     */
    public String getEncoding() {
        // The fallback is not stored. The charset is looked up again on each call, and equals and
        // hashCode still see null.
        if (encoding != null) {
            return encoding;
        }
        try {
            return file.getCharset();
        } catch (CoreException e) {
            // The checked CoreException becomes the unchecked SampleDataException, so callers such
            // as save can fail without declaring it.
            throw new SampleDataException(file, Messages.getMessage("SampleData.fileError"), e); //$NON-NLS-1$
        }
    }

    @Override
    public int hashCode() {
        // Must use the same four fields as equals, so that equal samples hash alike.
        return Objects.hash(binary, encoding, file, representation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SampleFile other = (SampleFile) obj;
        if (binary != other.binary)
            return false;
        // Compares the raw encoding field, so a null encoding and an explicit one naming the file
        // charset are different samples. Add, remove and the favorite marker all match on this.
        if (!Objects.equals(encoding, other.encoding))
            return false;
        if (!Objects.equals(file, other.file))
            return false;
        // Enum constants are singletons, so == is enough.
        if (representation != other.representation)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SampleFile [file=" + file + ", representation=" + representation + ", encoding=" + encoding
                + ", binary=" + binary + "]";
    }
}
