// Stand-in for the host studio's ExtendedNodeReviewDialog (org.talend.repository.ui.dialog).
package org.talend.repository.ui.dialog;

public abstract class ExtendedNodeReviewDialog {
}
