package org.talend.transform.common.ui.view;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * Represents an abstract editor view.
 * <p/>
 * Such a view can be linked to a specific editor (ie tracks the events of this editor but not others).
 */
public abstract class AbstractEditorView extends ViewPart {

    private IPartListener2 partListener;

    private IPartListener listenerForAutoLink;

    /** Currently linked editor * */
    private IEditorPart activeEditor;

    /**
     * The auto-link listener compares ids with ==, so two views match only when they return the
     * same String instance.
     */
    public abstract String getId();

    /**
     * Answers if the given editor is a preferred editor for this view, based on the id of its site.
     * Answers false if the editor has no site.
     * see {@link #isPreferredEditor(String)}
     *
     * @param editor
     */
    protected boolean isPreferredEditor( IEditorPart editor ) {
        return editor.getSite() != null ? isPreferredEditor( editor.getSite().getId() ) : false;
    }

    /** Answers if the editor with the given id is a preferred editor for this view. */
    protected abstract boolean isPreferredEditor( String editorId );

    /**
     * Answers a listener instance that listens on all parts.
     */
    protected EditorViewPartListener getEditorViewPartListener() {
        return new EditorViewPartListener();
    }

    /**
     * Keeps activeEditor in step with editor activation and closing on this view's page.
     */
    protected void initPartListener() {
        partListener = getEditorViewPartListener();
        getSite().getPage().addPartListener( partListener );
    }

    /**
     * One-shot listener: the next part activation on the page may link a view to a preferred
     * editor.
     */
    protected void checkAutomaticLink() {
        listenerForAutoLink = new IPartListener() {

            @Override
            public void partOpened( IWorkbenchPart part ) {
            }

            @Override
            public void partDeactivated( IWorkbenchPart part ) {
            }

            @Override
            public void partClosed( IWorkbenchPart part ) {
            }

            @Override
            public void partBroughtToTop( IWorkbenchPart part ) {
            }

            @Override
            public void partActivated( IWorkbenchPart part ) {
                // Only activation of a view whose id matches this view's id triggers the link
                // attempt.
                if( part instanceof AbstractEditorView ) {
                    AbstractEditorView editorView = (AbstractEditorView) part;
                    if( editorView.getId() == getId() ) {
                        tryToLinkToPreferredEditor( editorView );
                    }
                }
                // The listener is removed after the first activation of any part, so the link is
                // attempted at most once.
                getSite().getPage().removePartListener( listenerForAutoLink );
            }

            /**
             * Links the view to the active editor if it is a preferred one, otherwise shows the
             * only opened preferred editor, if there is exactly one.
             *
             * @param view
             */
            private void tryToLinkToPreferredEditor( AbstractEditorView view ) {
                // Nothing is linked or shown while the editor area is hidden.
                if( getSite().getPage().isEditorAreaVisible() ) {
                    IEditorPart activeEditor = getSite().getPage().getActiveEditor();
                    // a preferred editor is already active
                    if( activeEditor != null && isPreferredEditor( activeEditor ) ) {
                        view.linkWithEditor( activeEditor );
                        view.refresh();
                    }
                    // next candidate
                    else {
                        // only one preferred editor can be active
                        IEditorReference[] editorReferences = getSite().getPage().getEditorReferences();
                        // This stays null when no preferred editor is open, or when more than one
                        // is. An editor is shown only when exactly one is open.
                        IEditorReference preferredEditorRef = null;
                        for( IEditorReference ref : editorReferences ) {
                            if( isPreferredEditor( ref.getId() ) ) {
                                if( preferredEditorRef != null ) {
                                    preferredEditorRef = null;
                                    // more than one preferred editor opened !
                                    // we dont take decision
                                    break;
                                }
                                // first preferred editor
                                else {
                                    preferredEditorRef = ref;
                                }
                            }
                        }
                        // only one preferred editor opened
                        if( preferredEditorRef != null ) {
                            // activate it
                            getSite().getPage().showEditor( preferredEditorRef );
                        }
                    }
                }
            }
        };
        getSite().getPage().addPartListener( listenerForAutoLink );
    }

    public void linkWithEditor(IEditorPart editor) {
        linkEditor( editor );
    }

    /**
     * records current editor
     */
    protected void linkEditor( IEditorPart editor ) {
        this.activeEditor = editor;
    }

    /**
     * The base implementation ignores onDispose and only clears the link.
     */
    protected void unlinkEditor( boolean onDispose ) {
        this.activeEditor = null;
    }

    /**
     * Called for every closed editor, before the view unlinks if that editor was the linked one.
     * Does nothing by default.
     */
    protected void editorClosed( IEditorPart editor ) {
    }

    public abstract void refresh();

    public boolean hasActiveEditor() {
        if( activeEditor != null ) {
            return true;
        }
        return false;
    }

    public IEditorPart getActiveEditor() {
        return activeEditor;
    }

    public boolean isLinkedToPreferredEditor() {
        if( activeEditor != null && isPreferredEditor( activeEditor ) ) {
            return true;
        }
        return false;
    }

    /**
     * Called when this view itself is activated. Does nothing by default.
     */
    protected void onViewActivated() {
    }

    @Override
    public void dispose() {
        // Only the part listener is removed here. The auto-link listener removes itself on its
        // first activation.
        getSite().getPage().removePartListener( partListener );
        super.dispose();
    }

    /**
     * Links whichever editor was activated last, preferred or not, and unlinks the linked editor
     * when it closes.
     */
    protected class EditorViewPartListener implements IPartListener2 {

        @Override
        public void partOpened( IWorkbenchPartReference partRef ) {
        }

        @Override
        public void partDeactivated( IWorkbenchPartReference partRef ) {
        }

        @Override
        public void partClosed( IWorkbenchPartReference partRef ) {
            // getPart(false) does not create a part that was never instantiated. A null result
            // fails the instanceof check and is ignored.
            IWorkbenchPart part = partRef.getPart( false );
            if( part instanceof IEditorPart ) {
                IEditorPart closedEditor = (IEditorPart) part;
                editorClosed( closedEditor );
                if( closedEditor == activeEditor ) {
                    unlinkEditor( false );
                }
            }
        }

        @Override
        public void partBroughtToTop( IWorkbenchPartReference partRef ) {
        }

        @Override
        public void partActivated( IWorkbenchPartReference partRef ) {
            /** check if the activated part is an editor */
            IWorkbenchPart part = partRef.getPart( false );
            if( part instanceof IEditorPart ) {
                IEditorPart activatedEditor = (IEditorPart) part;
                // unlinkEditor runs before linkEditor, so an override can release the old editor
                // before the new one is recorded.
                if( activeEditor != null && activeEditor != activatedEditor ) {
                    unlinkEditor( false );
                }
                // Activating the editor that is already linked neither unlinks nor relinks it.
                if( activeEditor == null ) {
                    linkEditor( activatedEditor );
                }
            } else if( part == AbstractEditorView.this ) {
                onViewActivated();
            }
        }

        @Override
        public void partVisible( IWorkbenchPartReference partRef ) {
        }

        @Override
        public void partHidden( IWorkbenchPartReference partRef ) {
        }

    }

}
