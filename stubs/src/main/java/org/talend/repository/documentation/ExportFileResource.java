// Stand-in for the host studio's ExportFileResource (org.talend.repository.documentation).
package org.talend.repository.documentation;

public class ExportFileResource {
}
