/*
 * Read-and-rename view of one node in an unflattening tree: a type, a current name and path beside
 * the original name and path it came from, a parent link, ordered children, and an Avro schema for
 * the primitive kinds.
 */
package org.talend.transform.unflattener.model;

import java.util.List;

import org.apache.avro.Schema;

public interface UnflatNode {
    
    enum Type {
        ROOT, RECORD, FIELD, GROUP_BY, ARRAY;
    };
    
    Type getType();
        
    String getOriginalPath();

    String getPath();
    
    String getOriginalName();

    void setName(String name);
    String getName();
    
    void setGroupByPath(String groupByPath);
    
    String getGroupByPath();
        
    boolean hasParent();
    UnflatNode getParent();

    boolean hasChildren();
    List<UnflatNode> getChildren();
    
    int getChildrenSize();
    UnflatNode getChild(int index);

    Schema getPrimitiveSchema();

    int getIndexInParent();

    boolean isArray();
    boolean isField();
    boolean isPrimitiveArray();
    boolean isPrimitiveGroupby();
    boolean isRecord();
    boolean isRoot();
    boolean isGroupBy();
}
