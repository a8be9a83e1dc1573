package org.talend.transform.runtime.api;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * API for Struct runtime (transformation).
 *
 */
public interface StructRuntime extends MapOrStructRuntime {

  /**
   * Runs struct conversion on the given {@link Source} into the given {@link Result} and returns its status.
   */
  ExecutionStatus run(final Source source, final Result target);

  /**
   * Does pre-processing before starting the conversion.
   */
  ExecutionStatus prepare();

  /**
   * Called by the converter before prepare, only when the thread's IgnoreSkipLines property equals
   * CommonConstants.TRUE.
   */
  void ignoreSkipLines();
}
