/*
 * Reacts to a Git pull by dropping cached main nodes for changed files and regenerating the
 * persistent props of every project those files belong to. onNotify walks the changed files and
 * passes each old path to handleChangedFile with cache clearing on, and a different new path with
 * it off. Both calls resolve the owning project and add it to a shared set. Only after all files
 * are handled does regenerateProjectProps run once per distinct project. getFilterPaths gives each
 * project's maps and structures folders.
 */
package org.talend.transform.views.extension;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class TDMGitPulledEventListener extends AbstractGitPulledEventListener {

	private static final Logger LOG = LoggerFactory.getLogger(TDMGitPulledEventListener.class);

	@Override
	public void onNotify(GitHandler gitHandler, Collection<IGitChangedFile> changedFiles) throws Exception {

		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("Git PULL notification [url=").append(gitHandler.getGitServerUrlFormatted())
					.append(", branch=").append(gitHandler.getCurrentBranchName()).append(", repository=")
					.append(gitHandler.getRepositoryPath()).append("]").toString());
		}
		
		EditorApi api = EditorApi.getEditorApi();
		RuntimeEngineInternal runtime = api.getRuntime();
		// use to record which projects should regenerate project props file
		Set<IProject> impactedProjects = new HashSet<IProject>();

		// Projects accumulate in the set across all files, so ten changed files in one project
		// still yield a single entry.
		for (IGitChangedFile changedFile : changedFiles) {
			String oldFilePath = changedFile.getOldFilePath();
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("Old file path of changed file: ").append(oldFilePath).toString());
			}

			// Any cached node sits under the path the file had before the pull, so only the old
			// path clears the cache.
			handleChangedFile(oldFilePath, runtime, impactedProjects, true);

			String newFilePath = changedFile.getNewFilePath();
			// A renamed or moved file may land in another project, so the new path is handled too,
			// but only to record that project. An equal path would just re-add the same one.
			if (!newFilePath.equals(oldFilePath)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("New file path of changed file: ").append(newFilePath).toString());
				}

				handleChangedFile(newFilePath, runtime, impactedProjects, false);
			}
		}

		// Regeneration waits until every file is handled, so each project is regenerated exactly
		// once per pull.
		regenerateProjectProps(runtime, impactedProjects);
	}

	private void handleChangedFile(String filePath, RuntimeEngineInternal runtime,
			Set<IProject> impactedProjects, boolean clearCache) {
		// Relative paths get a leading slash, so "proj/maps/a.xml" becomes "/proj/maps/a.xml".
		// That form is what the full-path lookup receives, and the first segment stays "proj".
		if (!filePath.startsWith("/")) {
			filePath = new StringBuilder("/").append(filePath).toString();
		}

		// get project tech name using path
		IProject project = getProject(runtime, filePath);

		// Files whose first segment names no project found by the runtime add nothing and clear
		// nothing.
		if (project != null) {
			impactedProjects.add(project);
			if (clearCache) {
				// remove the main node from the cache if it is cached
				BaseMainNode mainNode = runtime.findMainNodeFullPath(filePath, 8);
				if (mainNode != null) {
					if (LOG.isDebugEnabled()) {
						LOG.debug(new StringBuilder("The changed TDM resource ").append(mainNode.getFullIdentifyingPath())
								.append(" is cached, remove it from cache").toString());
					}
					// Drops the stale node from the runtime's cache of main nodes.
					runtime.forgetMainNode(mainNode);
				}
			}
		}
	}

	/**
	 * Takes the first path segment as the project technical name, so "/proj/maps/a.xml" gives
	 * "proj". A null result makes handleChangedFile skip the file.
	 */
	private IProject getProject(RuntimeEngineInternal runtime, String filePath) {
		// get project tech name using path
		IPath path = new Path(StringUtils.trim(filePath));
		String projectName = path.segment(0);
		return runtime.findProject(projectName);
	}

	private void regenerateProjectProps(RuntimeEngineInternal runtime, Set<IProject> projects) {
		for (IProject project : projects) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("Regenerate projectProps file for project ").append(project.getName()).toString());
			}
			// Runs without progress reporting, through a NullProgressMonitor.
			runtime.calculateAndSavePersistentProps(project, new NullProgressMonitor(), null);
		}
	}

	@Override
	public List<String> getFilterPaths(String projectTechName) {
		List<String> filterPaths = new ArrayList<String>();
		filterPaths.add(new StringBuilder(String.valueOf(projectTechName)).append('/').append(TransformRepositoryNodeType.MAPS.getFolder())
				.toString());
		filterPaths.add(new StringBuilder(String.valueOf(projectTechName)).append('/')
				.append(TransformRepositoryNodeType.STRUCTURES.getFolder()).toString());
		return filterPaths;
	}

}
