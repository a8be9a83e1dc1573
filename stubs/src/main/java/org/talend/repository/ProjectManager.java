// Stand-in for the host studio's ProjectManager (org.talend.repository).
package org.talend.repository;

public class ProjectManager {
}
