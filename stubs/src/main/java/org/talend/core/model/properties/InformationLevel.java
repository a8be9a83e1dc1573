// Stand-in for the host studio's InformationLevel (org.talend.core.model.properties): the level of the messages of an item.
package org.talend.core.model.properties;

public enum InformationLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
