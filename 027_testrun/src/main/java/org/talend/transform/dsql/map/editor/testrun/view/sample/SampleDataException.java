package org.talend.transform.dsql.map.editor.testrun.view.sample;

import org.eclipse.core.resources.IFile;

/**
 * Exception raised during sample data management
 *
 */
public class SampleDataException extends RuntimeException {

    /**
     * Unchecked, so callers along the sample-handling path need not declare it.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The sample file involved, so a handler can report or act on it. It may be null if null was
     * passed.
     */
    private IFile file;
    
    /**
     * <p>Constructor for SampleDataException.</p>
     *
     * @param file a {@link org.eclipse.core.resources.IFile} object.
     */
    public SampleDataException(IFile file) {
        // Without a message or cause, getMessage() returns null, so callers showing the error
        // should use the file.
        this.file = file;
    }

    /**
     * <p>Constructor for SampleDataException.</p>
     *
     * @param file a {@link org.eclipse.core.resources.IFile} object.
     * @param message a {@link java.lang.String} object.
     * @param cause a {@link java.lang.Throwable} object.
     */
    public SampleDataException(IFile file, String message, Throwable cause) {
        super(message, cause);
        this.file = file;
    }

    /**
     * <p>Constructor for SampleDataException.</p>
     *
     * @param file a {@link org.eclipse.core.resources.IFile} object.
     * @param message a {@link java.lang.String} object.
     */
    public SampleDataException(IFile file, String message) {
        super(message);
        this.file = file;
    }

    /**
     * <p>Constructor for SampleDataException.</p>
     *
     * @param file a {@link org.eclipse.core.resources.IFile} object.
     * @param cause a {@link java.lang.Throwable} object.
     */
    public SampleDataException(IFile file, Throwable cause) {
        super(cause);
        this.file = file;
    }

    /**
     * <p>Getter for the field <code>file</code>.</p>
     *
     * @return a {@link org.eclipse.core.resources.IFile} object.
     */
    public IFile getFile() {
        // Returns the file exactly as passed to the constructor.
        return file;
    }

}
