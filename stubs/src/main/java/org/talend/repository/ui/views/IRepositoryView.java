// Stand-in for the host studio's IRepositoryView (org.talend.repository.ui.views).
package org.talend.repository.ui.views;

public interface IRepositoryView {
}
