package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.model.FlatteningModel;

/**
 * Listener for REM model changes.
 */
public interface REMListener {

	/**
	 * Called when the underlying REM model has changed.
	 */
	void onModelChanged(FlatteningModel model);

}
