/*
 * Unchecked exception thrown by DocViewer for a null input and by the presentation damager for a
 * document that is not a DocContent.
 */
package org.talend.transform.doc.viewer;

public class DocViewerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocViewerException() {
        super();
    }

    public DocViewerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocViewerException(String message) {
        super(message);
    }

    public DocViewerException(Throwable cause) {
        super(cause);
    }

}
