// Stand-in for the host's node framework: a data project shipped in a plug-in (its project name and location)
package com.valtano.base;

public class DataPlugin {

    public String _projectName;

    public String _url;

    public DataPlugin(String projectName, String url) {
        _projectName = projectName;
        _url = url;
    }

    @Override
    public String toString() {
        return _projectName + " (" + _url + ")";
    }
}
