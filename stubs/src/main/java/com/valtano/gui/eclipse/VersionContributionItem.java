// Stand-in for the host's Eclipse GUI helpers: a toolbar spinner holding a version number (the same API as the copy in 040_editor)
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class VersionContributionItem extends ControlContribution {

    public static final int DEFAULT_VERSION = 1;

    private int _version = DEFAULT_VERSION;

    private Spinner _spinner;

    public VersionContributionItem() {
        super("com.valtano.gui.eclipse.VersionContributionItem");
    }

    @Override
    protected Control createControl(Composite parent) {
        _spinner = new Spinner(parent, SWT.BORDER);
        _spinner.setSelection(_version);
        _spinner.addListener(SWT.Selection, e -> _version = _spinner.getSelection());
        return _spinner;
    }

    public int getVersion() {
        return _version;
    }

    public void reset() {
        _version = DEFAULT_VERSION;
        if (_spinner != null && !_spinner.isDisposed()) {
            _spinner.setSelection(_version);
        }
    }
}
