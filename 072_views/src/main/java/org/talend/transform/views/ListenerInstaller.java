/*
 * Installs one TalendMainNodeListener as BaseTypeNode's main-node listener on start and removes it
 * on stop. The instance stays readable through getMainNodeListener until stop clears it.
 */
package org.talend.transform.views;

import com.valtano.base.BaseTypeNode;

public class ListenerInstaller
{
  private static TalendMainNodeListener _listener;
  
  public static void start() throws Exception
  {
    _listener = new TalendMainNodeListener();
    BaseTypeNode.setMainNodeListener(_listener);
  }
  
  public static void stop() throws Exception
  {
    BaseTypeNode.setMainNodeListener(null);
    _listener = null;
  }

  public static TalendMainNodeListener getMainNodeListener()
  {
    return _listener;
  }
}
