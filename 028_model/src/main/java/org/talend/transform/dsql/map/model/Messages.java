/*
 * Looks up messages in the org.talend.transform.dsql.map.model.messages resource bundle, which is
 * loaded once when the class initializes. Each id and its arguments are passed to the inherited
 * getString. The private constructor prevents instances.
 */
package org.talend.transform.dsql.map.model;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

  private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.dsql.map.model.messages");

  private Messages() {
  }

  public static String getMessage(String msgId, Object... args) {
    return getString(msgId, MESSAGE_BUNDLE, args);
  }

}
