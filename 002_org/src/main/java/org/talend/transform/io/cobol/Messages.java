package org.talend.transform.io.cobol;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message access utility for the COBOL ETL components.
 */
public class Messages {

  /**
   * The message bundle.
   */
  private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
      .getBundle("org.talend.transform.io.cobol.messages"); //$NON-NLS-1$

  /**
   * Default constructor.
   */
  private Messages() {
    // Nothing to do here at the moment.
  }

  /**
   * Retrieves the specified message.
   *
   * @param msgId the message identifier
   * @param args the message parameters
   * @return the formatted message
   */
  public static String getMessage(String msgId, Object... args) {
    try {
      String msg = MESSAGE_BUNDLE.getString(msgId);
      // Arguments go through MessageFormat, so a single quote in bundle text must be doubled to
      // show.
      return MessageFormat.format(msg, args);
    } catch (MissingResourceException e) {
      // A missing key yields "!key!" instead of an exception, so callers always get a string.
      return new StringBuilder().append('!') //$NON-NLS-1$
          .append(msgId).append('!').toString();
    }
  }

}
