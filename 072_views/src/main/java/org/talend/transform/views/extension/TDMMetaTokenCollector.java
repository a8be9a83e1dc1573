/*
 * Builds a JSON record that counts how often each representation is used by the maps of the
 * current project; the auto-save base class stores it under a preference key.
 * getTokenDetailsForCurrentProject calls collectMetadataMetrics, which takes the first repository
 * type that is a map type and nests the counts as {type: {"representations": {...}}}.
 * collectMapsRepMetrics hands every repository item of that type to collectMapRepMetrics. That
 * method sends DSQL maps and XML maps to different helpers, and setRepMetrics adds their
 * representations into one shared counter object.
 */
package org.talend.transform.views.extension;

import com.valtano.transform.EditorApi;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.DynaEnum;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.token.AutoSaveTokenCollector;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryPlugin;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformCollectUtil;
import org.talend.transform.views.utils.TransformResourceUtil;

import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;

/**
 * collect some metadata metrics for TDM
 */
public class TDMMetaTokenCollector extends AutoSaveTokenCollector {

	/**
	 * Preference key under which the collected records are saved.
	 */
	private static final String PREF_TDM_METADATA_RECORDS = "TDM_Metadata_Records"; //$NON-NLS-1$

	private static final String REPRESENTATIONS_KEY = "representations"; //$NON-NLS-1$

	/**
	 * Prefix on every counter key. DSQL counters also carry DSQL_KEY_PREFIX, giving keys such as
	 * "nb.dsql.<rep>".
	 */
	private static final String COUNTERS_KEY_PREFIX = "nb."; //$NON-NLS-1$

	private static final String DSQL_KEY_PREFIX = "dsql."; //$NON-NLS-1$

	@Override
	public JSONObject getTokenDetailsForCurrentProject() throws Exception {
		EditorApi api = EditorApi.getEditorApi();
		return collectMetadataMetrics(api);
	}

	private JSONObject collectMetadataMetrics(EditorApi api) throws PersistenceException, JSONException {
		JSONObject metaRecord = new JSONObject();
		Project project = ProjectManager.getInstance().getCurrentProject();

		// The loop stops at the first map type found, so the record holds at most one type entry.
		// If no type matches, the record is an empty object.
		for (DynaEnum<?> type : ERepositoryObjectType.values()) {
			if (TransformRepositoryNodeType.isOneOfMapType((ERepositoryObjectType) type)) {
				metaRecord.put(type.getType(), collectMapsMetrics(api, (ERepositoryObjectType) type, project));
				break;
			}
		}

		return metaRecord;
	}

	private JSONObject collectMapsMetrics(EditorApi api, ERepositoryObjectType type, Project project)
			throws PersistenceException, JSONException {
		JSONObject maps = new JSONObject();
		maps.put(REPRESENTATIONS_KEY, collectMapsRepMetrics(api, type, project));
		return maps;
	}

	private JSONObject collectMapsRepMetrics(EditorApi api, ERepositoryObjectType type, Project project)
			throws PersistenceException {
		JSONObject reps = new JSONObject();
		// One reps object collects the counts from every item, so the totals cover the whole
		// project.
		ProxyRepositoryFactory.getInstance().getAll(project, type).forEach(vo -> collectMapRepMetrics(api, reps, vo));
		return reps;
	}

	private void collectMapRepMetrics(EditorApi api, JSONObject reps, IRepositoryViewObject vo) {
		IResource resource = TransformResourceUtil.getItemResource(vo.getProperty());
		// Items whose resource is not a file add nothing to the counts.
		if (resource instanceof IFile) {
			if (CommonDsqlMapUtils.isDsqlMap((IFile) resource)) {
				// for dsql map
				Set<String> dsqlMapReps = TransformCollectUtil.getDsqlMapReps(api, (IFile) resource);
				if (dsqlMapReps != null) {
					setRepMetrics(COUNTERS_KEY_PREFIX + DSQL_KEY_PREFIX, reps, dsqlMapReps);
				}
			} else {
				// for xml map
				Set<String> xmlMapReps = TransformCollectUtil.getXmlMapReps(api, (IFile) resource);
				if (xmlMapReps != null) {
					// XML map counters get only the "nb." prefix, so they stay apart from the
					// "nb.dsql." keys of DSQL maps.
					setRepMetrics(COUNTERS_KEY_PREFIX, reps, xmlMapReps);
				}
			}
		}
	}

	/**
	 * Adds 1 per representation in the given set. Because a set holds no duplicates, a counter is
	 * the number of maps using that representation. For example, two XML maps that both use "CSV"
	 * give "nb.CSV": 2.
	 */
	private void setRepMetrics(String key_prefix, JSONObject reps, Set<String> xmlMapReps) {
		xmlMapReps.forEach(r -> {
			String key = key_prefix + r;
			try {
				if (reps.has(key)) {
					reps.put(key, reps.getInt(key) + 1);
				} else {
					reps.put(key, 1);
				}
			} catch (JSONException e) {
				// do nothing
			}
		});
	}

	@Override
	protected String getPreferenceKey() throws Exception {
		return PREF_TDM_METADATA_RECORDS;
	}

	@Override
	protected IPreferenceStore getPreferenceStore() throws Exception {
        // Records are stored in the repository plugin's preference store.
        return RepositoryPlugin.getDefault().getPreferenceStore(); 
	}

}
