/*
 * Resolves path strings to DSQL map elements and forwards fragment edits, drops and the history
 * flag to the map operations held by the mapper services. Target paths are looked up on the output
 * side and source paths on the input side, and any path that does not resolve raises a
 * DsqlMapperExtensionException before anything is changed. After each edit, the DSQL script view
 * is refreshed only if the edited target is the map element whose fragment is currently shown.
 */
package org.talend.transform.views.dsql.mapper.extension;

import org.eclipse.osgi.util.NLS;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionException;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionOperations;
import org.talend.transform.views.Messages;

/**
 * Talend -specific operations on the DSQL mapper para view.
 * 
 * The operations identify fragment targets and sources using paths.
 * 
 */
public class DsqlMapperExtensionOperationsImpl implements DsqlMapperExtensionOperations {

	private DsqlMapperServices dsqlMapperServices;

	public DsqlMapperExtensionOperationsImpl(DsqlMapperServices dsqlMapperServices) {
		this.dsqlMapperServices = dsqlMapperServices;
	}

	protected DsqlMapOperations getDsqlMapOperations() {
		return dsqlMapperServices.getDsqlMapOperations();
	}
	
	/**
	 * Looks up the path in the side's path index; any side other than INPUT or OUTPUT leaves the
	 * element null, so it reaches the same exception as an unknown path.
	 */
	protected DSQLMapElem getMapElem(String path, DSQLMap.Side side) {
		DSQLMapElem mapElem = null;
		switch (side) {
		case INPUT:
			mapElem = dsqlMapperServices.getDsqlMapElemPaths().getInputMapElem(path);
			break;
		case OUTPUT:
			mapElem = dsqlMapperServices.getDsqlMapElemPaths().getOutputMapElem(path);
			break;
		default: 
			break;
		}
		if (mapElem == null) {
			throw new DsqlMapperExtensionException(
					NLS.bind(Messages.DsqlMapperExtensionOperations_invalidMapElemPath,
							side.name().toLowerCase(), path));
		}
		return mapElem;
	}

	@Override
	public void setFragment(String targetPath, String fragment) {
		DSQLMapElem targetMapElem = getMapElem(targetPath, DSQLMap.Side.OUTPUT);
		String oldFragment = targetMapElem.getDsqlFragment();
		// The whole old fragment is replaced from offset 0, so a fragment "a+b" gives a length of
		// 3 and is fully overwritten; a null fragment gives 0, which turns the call into a plain
		// insert.
		int replaceLength = oldFragment != null ? oldFragment.length() : 0;
		getDsqlMapOperations().modifyFragment(targetMapElem, 
				0, replaceLength, fragment);
		// Only the current fragment element has its text in the script view, so other targets need
		// no refresh.
		if (dsqlMapperServices.isCurrentFragmentMapElem(targetMapElem)) {
			dsqlMapperServices.updateDsqlScript(targetMapElem);
		}
	}

	@Override
	public void removeFragment(String targetPath) {
		DSQLMapElem targetMapElem = getMapElem(targetPath, DSQLMap.Side.OUTPUT);
		getDsqlMapOperations().removeFragment(targetMapElem);
		if (dsqlMapperServices.isCurrentFragmentMapElem(targetMapElem)) {
			dsqlMapperServices.updateDsqlScript(targetMapElem);
		}
	}

	@Override
	public boolean canDrop(String sourcePath, String targetPath) {
		// Both paths are resolved first, so a bad path throws rather than returning false.
		DSQLMapElem sourceMapElem = getMapElem(sourcePath, DSQLMap.Side.INPUT);
		DSQLMapElem targetMapElem = getMapElem(targetPath, DSQLMap.Side.OUTPUT);
		return getDsqlMapOperations().canDropOnMapElem(sourceMapElem, targetMapElem);
	}

	@Override
	public void drop(String sourcePath, String targetPath) {
		DSQLMapElem sourceMapElem = getMapElem(sourcePath, DSQLMap.Side.INPUT);
		DSQLMapElem targetMapElem = getMapElem(targetPath, DSQLMap.Side.OUTPUT);
		getDsqlMapOperations().performDropOnMapElem(sourceMapElem, targetMapElem);
		if (dsqlMapperServices.isCurrentFragmentMapElem(targetMapElem)) {
			dsqlMapperServices.updateDsqlScript(targetMapElem);
		}
	}

	/**
	 * The flag lives on the map operations, so it affects every later edit made through them.
	 */
	@Override
	public void setAddInHistory(boolean addInHistory) {
		getDsqlMapOperations().setAddInHistory(addInHistory);
	}

	@Override
	public boolean isAddInHistory() {
		return getDsqlMapOperations().isAddInHistory();
	}

}
