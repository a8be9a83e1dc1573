/*
 * Holds a project name, a map path relative to the project's maps folder and an optional
 * workspace, and turns them into an absolute map path. getMap builds "/<project>/Maps/<path>"
 * using ObjectTypes.MAP as the folder segment, unless the path is already absolute. The workspace
 * is kept only for the deprecated getter and validity check.
 */
package org.talend.transform.runtime.api;

public class MapPathHelper
{
    private String relativeMapPath;
    private String workspace;
    private String projectName;

    /**
     * @param projectName : project containing the map
     * @param relativeMapPath : path from maps directory
     */
    public MapPathHelper( String projectName, String relativeMapPath )
    {
        // The workspace is left null, so isValidMapPath always returns false for objects built
        // with this constructor.
        this( null, projectName, relativeMapPath );
    }

    /**
     * @deprecated
     */
    @Deprecated
    public MapPathHelper( String workspace,
                          String projectName,
                          String relativeMapPath )
    {
        this.relativeMapPath = relativeMapPath;
        this.workspace = workspace;
        this.projectName = projectName;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public MapPathHelper( String mapPath,
                          String workspace,
                          String projectName,
                          String relativeMapPath )
    {
        // The mapPath argument is ignored. Only the other three values are stored.
        this( workspace, projectName, relativeMapPath );
    }

    /**
     * @deprecated
     */
    @Deprecated
    public String getWorkspace()
    {
        return workspace;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getRelativeMapPath()
    {
        return relativeMapPath;
    }

    /**
     * @return /<project>/Maps/<relativeMapPath>, or relativeMapPath itself if it starts with "/"
     */
    public String getMap()
    {
        // relativeMapPath must be non-null, or this call throws a NullPointerException. For
        // example, project "sales" with path "s1/order.map" gives "/sales/Maps/s1/order.map",
        // while "/x/y.map" is returned unchanged.
        if( relativeMapPath.startsWith( "/" ) ) {
            return relativeMapPath;
        }

        StringBuilder sb = new StringBuilder();
        sb.append( "/" );
        sb.append( projectName );
        sb.append( "/" );
        sb.append( ObjectTypes.MAP );
        sb.append( "/" );
        sb.append( relativeMapPath );
        return sb.toString();
    }

    /**
     * @deprecated Do not use this method
     */
    @Deprecated
    public boolean isValidMapPath()
    {
        // True only when all three values are non-null. An empty string still counts as valid.
        if( ( relativeMapPath != null ) && ( projectName != null ) &&
            ( workspace != null ) ) {
            return true;
        }

        return false;
    }
}
