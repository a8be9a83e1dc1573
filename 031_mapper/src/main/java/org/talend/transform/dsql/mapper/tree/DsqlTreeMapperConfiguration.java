/*
 * Builds the tree mapper's per-side parts around one DsqlMapperServices: a content provider for
 * each side, created on first request, cached and with auto-expand on; a new label provider on
 * every call; and a new mapping renderer config.
 */
package org.talend.transform.dsql.mapper.tree;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperConfiguration;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

public class DsqlTreeMapperConfiguration implements TreeMapperConfiguration {

	private DsqlMapperServices editor;

	private DsqlTreeContentProvider leftTreeContentProvider;

	private DsqlTreeContentProvider rightTreeContentProvider;

	public DsqlTreeMapperConfiguration(DsqlMapperServices editor) {
		this.editor = editor;
	}

	@Override
	public ITreeContentProvider getContentProvider(TreeMapper.Side side) {
		return side.isLeft() ? getLeftTreeContentProvider() : getRightTreeContentProvider();
	}

	protected ITreeContentProvider getLeftTreeContentProvider() {
		// Created lazily so that every request for a side returns the same provider with its
		// caches intact.
		if (leftTreeContentProvider == null) {
			leftTreeContentProvider = new DsqlTreeContentProvider(editor, TreeMapper.Side.LEFT, true);
		}
		return leftTreeContentProvider;
	}

	protected ITreeContentProvider getRightTreeContentProvider() {
		if (rightTreeContentProvider == null) {
			rightTreeContentProvider = new DsqlTreeContentProvider(editor, TreeMapper.Side.RIGHT, true);
		}
		return rightTreeContentProvider;
	}

	@Override
	public IBaseLabelProvider getLabelProvider(TreeMapper.Side side) {
		// The show-description preference is read on every call, so each newly created label
		// provider picks up its current value.
		boolean showDescription = editor.getPreferences().isDsqlMapShowDescription();
		if (useStyledCellLabelProvider()) {
			return new DsqlStyledCellLabelProvider(editor, side, showDescription);
		} else {
			return new DsqlTreeLabelProvider(editor, side, showDescription);
		}
	}

	/**
	 * Always true here, so the styled provider is used; a subclass can override this to get
	 * DsqlTreeLabelProvider instead.
	 */
	protected boolean useStyledCellLabelProvider() {
		return true;
	}

	@Override
	public MappingRendererConfig getMappingRendererConfig() {
		return new DsqlMappingRendererConfig();
	}

	@Override
	public void dispose() {
	}

}
