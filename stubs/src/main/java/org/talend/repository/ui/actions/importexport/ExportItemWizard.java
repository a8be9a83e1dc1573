// Stand-in for the host studio's ExportItemWizard (org.talend.repository.ui.actions.importexport).
package org.talend.repository.ui.actions.importexport;

public class ExportItemWizard {
}
