// Stand-in for the host's core editor: the host's functions view, that shows the page of the active editor's extension (registered under com.valtano.transform.editor.functionViewExtension)
package com.valtano.transform.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

import com.valtano.transform.func.FavoriteFunctions;
import com.valtano.transform.func.FunctionViewExtension;

public class EditorFuncView extends ViewPart {

    public static final String ID = "com.valtano.transform.funcView";

    public static final String EXTENSION_POINT_ID = "com.valtano.transform.editor.functionViewExtension";

    private Composite _parent;

    private final StackLayout _stack = new StackLayout();

    private final List<FunctionViewExtension> _extensions = new ArrayList<>();

    private FunctionViewExtension _shown;

    private final IPartListener2 _partListener = new IPartListener2() {
        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) instanceof IEditorPart) {
                show(partRef.getId());
            }
        }
    };

    @Override
    public void createPartControl(Composite parent) {
        _parent = new Composite(parent, SWT.NONE);
        _parent.setLayout(_stack);
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                try {
                    FunctionViewExtension extension = (FunctionViewExtension) element.createExecutableExtension("class");
                    extension.init(Editor.getOrCreateEditor(), this, new FavoriteFunctions(extension));
                    extension.createControl(_parent);
                    _extensions.add(extension);
                } catch (CoreException e) {
                    // a page that cannot be created is left out
                }
            }
        }
        IEditorPart editor = getSite().getPage().getActiveEditor();
        show(editor != null ? editor.getSite().getId() : null);
        getSite().getPage().addPartListener(_partListener);
    }

    /**
     * Shows the page of the editor, else the default page.
     */
    public void show(String editorId) {
        FunctionViewExtension page = null;
        for (FunctionViewExtension extension : _extensions) {
            if (extension.getEditorId().equals(editorId) || (page == null && extension.isDefaultExtension())) {
                page = extension;
            }
        }
        if (page == _shown || _parent.isDisposed()) {
            return;
        }
        if (_shown != null) {
            _shown.extensionHidden();
        }
        _shown = page;
        _stack.topControl = page == null ? null : page.getControl();
        _parent.layout();
        if (page != null) {
            page.extensionShown();
        }
    }

    public FunctionViewExtension getShownExtension() {
        return _shown;
    }

    public Composite getParent() {
        return _parent;
    }

    @Override
    public void setFocus() {
        if (_shown != null) {
            _shown.setFocus();
        } else {
            _parent.setFocus();
        }
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(_partListener);
        for (FunctionViewExtension extension : _extensions) {
            extension.dispose();
        }
        super.dispose();
    }
}
