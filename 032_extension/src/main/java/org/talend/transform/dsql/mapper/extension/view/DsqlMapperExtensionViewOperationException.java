/*
 * Unchecked exception raised by the view's operation history when an operation's undo context does
 * not match, or when executing, undoing or redoing it fails; the constructors pass their arguments
 * straight to RuntimeException.
 */
package org.talend.transform.dsql.mapper.extension.view;

public class DsqlMapperExtensionViewOperationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public DsqlMapperExtensionViewOperationException() {
    super();
  }

  public DsqlMapperExtensionViewOperationException(String message, Throwable cause) {
    super(message, cause);
  }

  public DsqlMapperExtensionViewOperationException(String message) {
    super(message);
  }

  public DsqlMapperExtensionViewOperationException(Throwable cause) {
    super(cause);
  }

}
