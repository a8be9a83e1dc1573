// Stand-in for the host's node framework: told the path of each node created
package com.valtano.base;

public interface ICreatedNodePathListener {

    void addNewCreatedNodePath(String path);
}
