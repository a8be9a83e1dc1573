// Stand-in for the host studio's IMigrationTask (org.talend.migration).
package org.talend.migration;

public interface IMigrationTask {
}
