package org.talend.transform.camel;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.talend.transform.runtime.api.RuntimeEngine;

/**
 * Internal class to take care of logic that is common to the component, processor, and endpoint.
 */

class TdmCommon {
        
    // **********************************************************************
    // *** Parameters ****
    // **********************************************************************

    // List of Java projects
    List<String> _projectList;
    
    // List of project archives
    List<String> _archiveList;

    /**
     * Filled only with the projects that the runtime reports as loaded from the classpath. It is
     * created on the first setupProjects call and then grows across later calls.
     */
    Set<String> _projectsAddedInRuntime;
    
    // Logging info
    String _log;
    
    // Prefix for TDM generated files
    static final String TDM_PREFIX = "__tdm/";
    
    // **********************************************************************
    // *** API ****
    // **********************************************************************

   /**
    * Passed to Talend at the beginning - this is a list of project archives - the names 
    * of the project are embedded in the archive
    */
    public String getProjectArchives()
    {
        return listToCsv(_archiveList);
    }
    public void setProjectArchives(String projectArchives)
    {
        _archiveList = csvToList(projectArchives);
    }

    /**
     * Java project names which should be loaded.
     */
    public String getProjects()
    {
        return listToCsv(_projectList);
    }
    
    public void setProjects(String projects)
    {
        _projectList = csvToList(projects);
    }

    /**
     * The Talend workspace where the project type definitions live
     */
    public String getDevWorkspace()
    {
        return System.getProperty("ODT_DEV_WORKSPACE");
    }
    public void setDevWorkspace(String devWorkspace)
    {
        System.setProperty("ODT_DEV_WORKSPACE", devWorkspace);
    }
    /**
     * The Talend installation directory
     */
    public String getDevInstall()
    {
        return System.getProperty("ODT_DEV_INSTALL");
    }
    public void setDevInstall(String devInstall)
    {
        System.setProperty("ODT_DEV_INSTALL", devInstall);
    }
    
     /**
      * Determines whether or not to output Talend logging info, 
      * if specified goes to the console.
      */
    public String getLog() { return _log; }
    public void setLog(String log) { _log = log; }
    
    // **********************************************************************
    // *** Implementation ****
    // **********************************************************************
    
    protected List<String> csvToList(String csv) {
        // A null CSV gives an empty, mutable list rather than null. This means that after either
        // setter has run, the list is never null.
        if (csv == null) {
            return new ArrayList<String>();
        }

        List<String> output = new ArrayList<String>();

        // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b"
        // gives [a, " b"].
        StringTokenizer st = new StringTokenizer(csv, ",");
        while (st.hasMoreTokens()) {
            output.add(st.nextToken());
        }
        return output;       
    }
    
    protected String listToCsv(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (String listElem : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(listElem);
        }
        return sb.toString();
    }
    
    /**
     * Registers the configured projects and archives with the runtime. It returns the projects
     * that were loaded from the classpath. With a null runtime it registers nothing and returns
     * the current set.
     */
    Set<String> setupProjects(final RuntimeEngine runtime) throws Exception {
                
        if (_projectsAddedInRuntime == null) {
            _projectsAddedInRuntime =  new HashSet<String>();
        }
        
        if (runtime == null) {
            return _projectsAddedInRuntime;
        }
        
        // This fires only when neither setter has ever been called. A setter given a null or empty
        // CSV leaves an empty list, which passes this check.
        if ( ( _archiveList == null ) && ( _projectList == null ) ) {
           throw new TdmException(TdmMessages.getString("TdmCommon.MissingProjectArchive")); //$NON-NLS-1$ 
        }

        // List of all the projects
        Set<String> projectDevs = new HashSet<String>();

        if (_projectList != null) {
            projectDevs.addAll(_projectList);
        }

        // Now find all of the archives that name a project
        Map<String, String> projectUris = new HashMap<String, String>();
        
        if (_archiveList != null) {
            Iterator<String> it = _archiveList.iterator();  

            while (it.hasNext()) {
                String listElem = it.next();

                // Anything that contains "__tdm/" for a project, we take the following component 
                // up to ".zip" as the project name and the entire URI as the artifact

                int index = listElem.indexOf(TDM_PREFIX);

                if (index >= 0) {
                    // For example, "file:/lib/__tdm/Orders.zip" gives the project "Orders". The
                    // name runs from after the first "__tdm/" up to the next ".zip".
                    int projectStart = index + TDM_PREFIX.length();
                    int projectEnd = listElem.indexOf(".zip", projectStart);

                    // This needs a non-empty name, so "__tdm/.zip" is left in the archive list and
                    // added later as a plain URI.
                    if (projectEnd > projectStart) {
                        // We got it
                        String project = listElem.substring(projectStart, projectEnd);
                        // A repeated project name keeps the last URI. Every matching entry is
                        // removed from _archiveList itself, so getProjectArchives and later calls
                        // no longer see these archives.
                        projectUris.put(project, listElem);
                        it.remove();
                    }
                }
            }
        }

        // The set collapses duplicate project names, and the order in which they are linked is
        // unspecified.
        for (String listElem : projectDevs) {
            // Each project is a separate invocation
            try {
                runtime.addProjectDevLink(listElem);

                // Remove any projects that are a part of the root project.
                // Sub-projects are recognized by the root name followed by an underscore.
                
                Iterator<String> it = projectUris.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // For example, linking "Orders" discards "Orders_Lines" but keeps "OrdersX".
                    if (key.startsWith(listElem + "_")) {
                        it.remove();
                    }
                }
                projectUris.remove(listElem);

            } catch (Exception e) {
                // Did not find the project, so see if that project has
                // an explicit archive
                if (projectUris.containsKey(listElem)) {
                    // A failed link with no named archive is skipped silently. A malformed archive
                    // URI throws URISyntaxException out of this method.
                    runtime.addProjectUri(new URI(projectUris.get(listElem)));
                    projectUris.remove(listElem);
                }
            }
        }

        // Any remaining project archives are loaded from the classpath
        if (! projectUris.isEmpty()) {
            // Keep track of the projects that were added
            Set<String> prjs = runtime.addProjectsFromClasspath();
            // Leftover named archives are not added by URI. They only trigger one classpath load,
            // because they were already removed from _archiveList.
            _projectsAddedInRuntime.addAll(prjs);
        }
        
        // Now process all the other project URIs that were passed via the archive list
        if (_archiveList != null) {
            // Only entries without a "__tdm/<name>.zip" component remain here.
            for (String listElem : _archiveList) {
                runtime.addProjectUri(new URI(listElem));
            }
        }
        return _projectsAddedInRuntime;


    }


}
