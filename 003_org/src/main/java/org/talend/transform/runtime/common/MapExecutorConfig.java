/*
 * Bundles what a map executor needs: an input IO config, an output IO config and the XQuery source
 * text. Constructors chain from a class loader plus project and map path, through a folder string,
 * to the final constructor, which only stores the three values. The folder form loads both IO
 * configs and the XQuery from classpath resources under that folder. Fields are final, so a built
 * instance does not change.
 */
package org.talend.transform.runtime.common;

import java.io.IOException;

import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.utils.ClassPathUtils;

public class MapExecutorConfig extends ExecutorIOConfig {
  private final IOConfig _inConfig;
  private final IOConfig _outConfig;
  private final String _xquery;

  public static final String XQUERY_SOURCE = "transform.xquery"; //$NON-NLS-1$

  public MapExecutorConfig(ClassLoader cl) {
    this(cl, null);
  }

  public MapExecutorConfig(ClassLoader cl, String projectName, String relativeMapPath) {
    // The folder string comes from MapLocation: project "P" and path "a/b.map" give
    // "P/Maps/a/b.map", while a path starting with '/' is used unchanged.
    this(cl, new MapLocation(projectName, relativeMapPath).toString());
  }

  public MapExecutorConfig(ClassLoader cl, String folderName) {
    // Arguments are evaluated left to right, so the input config is loaded first, then the output
    // config, then the XQuery.
    this(getIOProps(cl, folderName, true), getIOProps(cl, folderName, false), getXQuery(cl, folderName));
  }

  public MapExecutorConfig(IOConfig inProps, IOConfig outProps, String xquery) {

    _inConfig = inProps;
    _outConfig = outProps;
    _xquery = xquery;
  }

  private static String getXQuery(ClassLoader cl, String folder) {
    try {
      // Reads the transform.xquery resource under the folder as UTF-8 text. An IOException is
      // rethrown wrapped in ExecutorConfigException, which this method throws without declaring.
      return ClassPathUtils.getAsString(cl, getConfigResourcePath(folder, XQUERY_SOURCE), "UTF-8"); //$NON-NLS-1$
    } catch (IOException e) {
      throw new ExecutorConfigException(e);
    }
  }

  public IOConfig getInConfig() {
    return _inConfig;
  }

  public IOConfig getOutConfig() {
    return _outConfig;
  }

  /**
   * XQuery source code
   *
   * @return see above
   *
   */
  public String getXquery() {
    return _xquery;
  }

  @Override
  public String toString() {
    // Builds a multi-line dump that frames each section with dashed lines. Each config is appended
    // through its own toString.
    final StringBuilder sb = new StringBuilder();

    sb.append("Map executor configuration\n"); //$NON-NLS-1$
    sb.append("Input Configuration Config:\n"); //$NON-NLS-1$
    sb.append("--------------------------------\n"); //$NON-NLS-1$

    sb.append(_inConfig);
    sb.append("--------------------------------\n"); //$NON-NLS-1$
    sb.append(""); //$NON-NLS-1$

    sb.append("Output Configuration Config:\n"); //$NON-NLS-1$
    sb.append("--------------------------------\n"); //$NON-NLS-1$

    sb.append(_outConfig);
    sb.append("--------------------------------\n"); //$NON-NLS-1$
    sb.append("\n"); //$NON-NLS-1$

    sb.append("XQuery source code\n"); //$NON-NLS-1$

    sb.append("--------------------------------\n"); //$NON-NLS-1$

    sb.append(_xquery);
    sb.append("--------------------------------\n"); //$NON-NLS-1$

    return sb.toString();
  }
}
