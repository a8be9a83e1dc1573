/*
 * Static helpers over the Eclipse workspace resource API that save, load, delete and move files as
 * UTF-8 text, create missing parent folders, walk a container tree, resolve workspace paths, and
 * connect a writing callback to a reading callback through an in-memory pipe. Save and move call
 * mkdirs before creating the target, so missing parent folders are created first. Caught
 * CoreException and IOException failures are rethrown wrapped in CommonIOException, with a
 * localized message naming the resource where the code supplies one.
 */
package org.talend.transform.dsql.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.transform.dsql.common.CommonIOException;

public class CommonIOUtils {

    public static final String NO_CONTENT_AVAILABLE = ""; //$NON-NLS-1$

    public static void save(IFile iFile, String content) {
        save(iFile, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    public static void save(IFile iFile, InputStream is) {
        try {
            // An existing file has its contents replaced with force set and no local history kept;
            // otherwise the parent folders are made first, because create needs an existing
            // parent.
            if (iFile.exists()) {
                iFile.setContents(is, true, false, null);
            } else {
                mkdirs(iFile.getParent());
                iFile.create(is, true, null);
            }
        } catch (CoreException e) {
            throw new CommonIOException(Messages.getMessage("CommonIOUtils_ErrorSavingFile", iFile), e); //$NON-NLS-1$
        }
    }

    public static String load(IFile iFile) {
        // A missing file yields NO_CONTENT_AVAILABLE instead of an exception.
        if (!iFile.exists()) {
            return NO_CONTENT_AVAILABLE;
        }
        try (InputStream is = iFile.getContents()) {
            // Joining lines with "\n" normalizes line endings and drops a trailing newline, so
            // "a\r\nb\n" loads as "a\nb".
            return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))
                    .lines()
                    .collect(Collectors.joining("\n")); //$NON-NLS-1$
        } catch (IOException | CoreException e) {
            throw new CommonIOException(Messages.getMessage("CommonIOUtils_ErrorReadingFile", iFile), e); //$NON-NLS-1$
        }
    }

    public static void delete(IFile iFile) {
        if (!iFile.exists()) {
            return;
        }
        try {
            // FORCE deletes even when the workspace is out of sync with the file system, and
            // KEEP_HISTORY keeps a local history copy.
            iFile.delete(IResource.FORCE | IResource.KEEP_HISTORY, null);
        } catch (CoreException e) {
            throw new CommonIOException(Messages.getMessage("CommonIOUtils_ErrorDeletingFile", iFile), e); //$NON-NLS-1$
        }
    }

    public static void move(IFile fromFile, IFile toFile) {
        // A missing source is silently ignored.
        if (!fromFile.exists()) {
            return;
        }
        try {
            mkdirs(toFile.getParent());
            fromFile.move(toFile.getFullPath(), true, null);
        } catch (CoreException e) {
            throw new CommonIOException(Messages.getMessage("CommonIOUtils_ErrorMovingFile", fromFile), e); //$NON-NLS-1$
        }
    }

    public static void mkdirs(IContainer container) {
        try {
            if (container == null) {
                return;
            }
            // Recursion climbs to the first existing ancestor, then creates folders top down; for
            // a/b/c with only a present, b is created before c. Projects and the root are not
            // IFolder, so recursion stops there.
            if (container instanceof IFolder && !container.exists()) {
                mkdirs(container.getParent());
                ((IFolder) container).create(true, true, null);
            }
        } catch (CoreException e) {
            throw new CommonIOException(Messages.getMessage("CommonIOUtils_ErrorMakingFolders", container), e); //$NON-NLS-1$
        }
    }

    /**
     * Depth-first walk that passes each file to the consumer. Cancellation is checked before each
     * member; after a nested call returns, the parent level sees the same cancelled monitor and
     * stops too.
     */
    public static void visit(IContainer container, Consumer<IFile> consumer, IProgressMonitor monitor) {
        try {
            for (IResource member : container.members()) {
                if (monitor.isCanceled()) {
                    return;
                }
                monitor.setTaskName(member.getFullPath().toPortableString());
                if (member instanceof IContainer) {
                    visit((IContainer) member, consumer, monitor);
                } else if (member instanceof IFile) {
                    consumer.accept((IFile) member);
                }
            }
        } catch (CoreException e) {
            throw new CommonIOException(e);
        }
    }

    public static IFile getFileFromFullPath(IPath path) {
        // findMember returns null when no resource exists at the path.
        return (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(path);
    }

    public static IFile getFileHandleFromFullPath(IPath path) {
        // Returns a handle without checking existence, so the file may still need to be created.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    }

    /**
     * The source writes on one thread while the sink reads on another, since a piped stream blocks
     * once its buffer is full.
     */
    public static void pipe(Consumer<Writer> source, Consumer<InputStream> sink) {
        try (PipedOutputStream pos = new PipedOutputStream();
                PipedInputStream pis = new PipedInputStream(pos);
                OutputStreamWriter osw = new OutputStreamWriter(pos, StandardCharsets.UTF_8)) {
            // A single slot shared by both threads to carry a failure back to the caller.
            final Exception[] exceptions = new Exception[1];
            Thread t1 = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        source.accept(osw);
                    } catch (Exception e) {
                        exceptions[0] = e;
                    } finally {
                        try {
                            // Closing the writer lets the sink's reads reach end of stream instead
                            // of waiting for more data.
                            osw.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            });
            Thread t2 = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        sink.accept(pis);
                    } catch (Exception e) {
                        exceptions[0] = e;
                    }
                }
            });
            // Both threads are joined before the slot is checked; if both fail, the slot holds
            // whichever wrote last.
            t2.start();
            t1.start();
            t1.join();
            t2.join();
            if (exceptions[0] != null) {
                throw new CommonIOException(exceptions[0]);
            }
        } catch (IOException | InterruptedException e) {
            throw new CommonIOException(e);
        }
    }

}
