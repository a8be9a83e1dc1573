// Stand-in for the host studio's Folder (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class Folder {
}
