/*
 * Copies export resources into a "__tdm" folder under a job's Java project and writes a ".content"
 * list of zip names. createFiles finds the target folder through the run-process service, can
 * empty it first, and copies each resource file into a subfolder that FolderManager creates from
 * its relative path. addContentFile writes the content list to the system temp directory and
 * registers it under "__tdm/", so a later createFiles call copies it too. Errors go to the editor
 * runtime's error display instead of being thrown.
 */
package org.talend.transform.components;

import com.valtano.transform.EditorApi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IProcess2;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.documentation.ExportFileResource;

public class TDMResourceUtils {

	/**
	 * Gives access to the editor runtime, used here to find projects and to show errors.
	 */
	private EditorApi _editorApi;

	public TDMResourceUtils() {
		_editorApi = EditorApi.getEditorApi();
	}

	/**
	 * Finds the system temp directory by creating a temporary file, taking its parent and deleting
	 * the file.
	 */
	public static File getTempDir() throws IOException {
		File tempFile = File.createTempFile("tdmtemp", null); //$NON-NLS-1$
		File tempDir = tempFile.getParentFile();
		tempFile.delete();
		return tempDir;
	}

	/**
	 * Creates the subdirectory and any missing parents under the temp directory; the result of
	 * mkdirs is not checked.
	 */
	public static File getTempDir(String path) throws IOException {
		File tempDir = getTempDir();
		File dir = new File(tempDir, path);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Removes at most one separator at each end, and strips one character, so separator is
	 * expected to be a single character. Example: "/__tdm/a/" with "/" becomes "__tdm/a".
	 */
	public static String clearPath(String path, String separator) {
		if (path.startsWith(separator)) {
			path = path.substring(1);
		}

		if (path.endsWith(separator)) {
			path = path.substring(0, path.length() - 1);
		}

		return path;
	}

	/**
	 * Get the reference project pointed by projectName if exists in the
	 * workspace. If not exist, try to get the project if it's the main project
	 * in execution.
	 * 
	 * @param projectName project name to find
	 * @param originalProjectName reference of the projectName if it's a main
	 *            project
	 * @return reference project
	 * @throws IOException
	 */
	public IProject getProject(String projectName, String[] originalProjectName)
			throws IOException {
		// Looks the name up in the workspace first; only a miss falls back to the current project.
		IProject project = _editorApi.getRuntime().findProject(projectName);

		if (project == null) {
			Project currentProject = ProjectManager.getInstance()
					.getCurrentProject();
			// Prefix match: with a current project labelled "P1", a name such as "P1_x" that is
			// not in the workspace is looked up as "P1".
			if (projectName.startsWith(currentProject.getTechnicalLabel())) {
				project = _editorApi.getRuntime().findProject(currentProject.getTechnicalLabel());
				// Written back to the caller through the array, which therefore needs at least one
				// element. It is written even if that lookup finds nothing and the exception below
				// follows.
				originalProjectName[0] = currentProject.getTechnicalLabel();
			}

			if (project == null) {
				throw new IOException(NLS.bind(
						Messages.ExportDependencyProvider_projectNotFound_err,
						projectName));
			}
		}

		return project;
	}

	public void createFiles(ExportFileResource efr, boolean delete,
			IProcess2 process) {
		try {
			IFolder targetFolder = getTargetFolder(process);

			if (targetFolder == null) {
				throw new RuntimeException(
						"Unable to get the target resource folder "); //$NON-NLS-1$
			}

			// With delete true, an existing folder is removed first, so files left from a previous
			// export do not remain.
			if (targetFolder.exists() && delete) {
				targetFolder.delete(true, null);
			}

			if (!targetFolder.exists()) {
				targetFolder.create(true, true, new NullProgressMonitor());
			}

			// Creates subfolders on demand under the target folder; each relative path must start
			// with the target folder's name, "__tdm".
			FolderManager folderManager = new FolderManager(targetFolder, "/"); //$NON-NLS-1$

			// A missing source file is skipped, and an IOException only reports that file, so the
			// remaining resources are still copied.
			for (String path : efr.getRelativePathList()) {
				for (URL sourceUrl : efr.getResourcesByRelativePath(path)) {
					try {
						File currentResource = new File(FilesUtils
								.getFileRealPath(sourceUrl.getPath()));
						if (currentResource.exists()) {
							IFolder folder = folderManager.getFolder(path);
							// Copies on the file system under the folder's location, outside the
							// workspace API, so the refresh below is needed.
							org.talend.utils.io.FilesUtils.copyFile(
									currentResource,
									new File(folder.getLocation()
											.toPortableString()
											+ File.separator
											+ currentResource.getName()));
						}
					} catch (IOException e) {
						_editorApi.getRuntime().showError(
								Messages.ExportDependencyProvider_zipFile_err,
								e);
					}
				}
			}

			// Refreshes the whole tree so the workspace sees the copied files.
			targetFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			_editorApi.getRuntime().showError(
					Messages.ExportDependencyProvider_zipFile_err, e);
		}
	}

	/**
	 * Returns null if the run-process service is not registered or gives no Java project for the
	 * process; createFiles then throws.
	 */
	private static IFolder getTargetFolder(IProcess2 process) {
		if (GlobalServiceRegister.getDefault().isServiceRegistered(
				IRunProcessService.class)) {
			IRunProcessService processService = (IRunProcessService) GlobalServiceRegister
					.getDefault().getService(IRunProcessService.class);
			ITalendProcessJavaProject talendProcessJavaProject = processService
					.getTalendJobJavaProject(process.getProperty());
			if (talendProcessJavaProject != null) {
				return (talendProcessJavaProject.getResourcesFolder())
						.getFolder("__tdm"); //$NON-NLS-1$
			}
		}
		return null;
	}

	public void createFiles(ExportFileResource efr, IProcess2 process) {
		createFiles(efr, true, process);
	}

	/**
	 * Nothing is added if the content file cannot be written, because createContent then returns
	 * null.
	 */
	public void addContentFile(ExportFileResource exportFileResource,
			Set<String> contents) {
		URL contentUrl = createContent(contents);

		if (contentUrl != null) {
			exportFileResource.addResource("__tdm/", contentUrl); //$NON-NLS-1$
		}
	}

	/**
	 * Writes one name per line to ".content" in the temp directory and returns its URL, or null
	 * after showing an error. The same file is overwritten on each call.
	 */
	private URL createContent(Set<String> contents) {
		try {
			File tempDir = getTempDir();
			File contentFile = new File(tempDir, ".content"); //$NON-NLS-1$
			FileWriter fw = new FileWriter(contentFile);
			for (String content : contents) {
				// Every entry ends in ".zip": "lib" is written as "lib.zip", while "lib.zip" stays
				// as it is.
				if (!content.endsWith(".zip")) { //$NON-NLS-1$
					content = content + ".zip"; //$NON-NLS-1$
				}
				fw.append(content + "\n"); //$NON-NLS-1$
			}
			fw.close();

			return contentFile.toURI().toURL();
		} catch (IOException e) {
			_editorApi.getRuntime().showError(
					Messages.ExportDependencyProvider_exportProject_contents_err,
					e);
		}

		return null;
	}

	/**
	 * Maps separator-joined relative paths to folders under one root folder, creating missing
	 * folders and caching each one it visits.
	 */
	private static class FolderManager {
		private String separator;
		private Map<String, IFolder> path2folders = new HashMap<String, IFolder>();
		private IFolder rootFolder;

		public FolderManager(IFolder rootFolder, String separator) {
			this.separator = separator;
			this.rootFolder = rootFolder;
		}

		/**
		 * Example: "/__tdm/a/b" is cleared to "__tdm/a/b", folders a and b are created if missing,
		 * and both "__tdm/a" and "__tdm/a/b" are cached. A first segment other than the root's
		 * name throws IllegalArgumentException.
		 */
		public IFolder getFolder(String path) throws CoreException {
			path = clearPath(path, separator);

			IFolder folder = path2folders.get(path);

			if (folder == null) {
				// split takes a regular expression, so a separator that is a regex metacharacter
				// would not split as intended; "/" is literal.
				String[] pathItems = path.split(separator);

				if (pathItems.length > 0) {
					String root = pathItems[0];
					if (!root.equals(rootFolder.getName())) {
						throw new IllegalArgumentException("Invalid path " //$NON-NLS-1$
								+ path);
					}

					String folderName;
					String tempPath = pathItems[0];
					folder = rootFolder;
					for (int i = 1; i < pathItems.length; i++) {
						folderName = pathItems[i];
						tempPath = tempPath + separator + folderName;
						folder = folder.getFolder(folderName);

						if (!folder.exists()) {
							folder.create(true, true,
									new NullProgressMonitor());
						}

						// Caching every intermediate path means a later request for a parent path
						// is answered without walking again.
						path2folders.put(tempPath, folder);
					}

					return folder;
				}
			}

			// Reached on a cache hit. A path that is just the root name returns the root from the
			// branch above without being cached.
			return folder;
		}
	}

}
