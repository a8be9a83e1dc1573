/*
 * Looks up platform services by interface in the global service register and casts the returned
 * IService to that interface. Each getter repeats the lookup on every call and keeps no reference
 * of its own.
 */
package org.talend.transform.component.thmap;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.designer.codegen.ICodeGeneratorService;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.model.IRepositoryService;

@SuppressWarnings({"CheckReturnValue"})
public class PluginUtils {

  public static final String PLUGIN_ID = "org.talend.transform.components";

  /**
   * helper method to get the RunProcess service.
   */
  public static IRunProcessService getRunProcessService() {
    // The register is keyed by the interface's Class object, so the cast below holds as long as
    // the service registered under that key implements it; a null result passes through the cast
    // unchanged.
    IService service = GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    return (IRunProcessService) service;
  }

  /**
   * helper method to get the Code generator service.
   */
  public static ICodeGeneratorService getCodeGeneratorService() {
    IService service = GlobalServiceRegister.getDefault().getService(ICodeGeneratorService.class);
    return (ICodeGeneratorService) service;
  }

  /**
   * Get the repository service.
   *
   * @return the repository service.
   */
  public static IRepositoryService getRepositoryService() {
    IService service = GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
    return (IRepositoryService) service;
  }

}
