/*
 * Input context for one iteration, FROM or UNNEST according to the constructor flag. Flags for
 * iterating over a group-by's groups or over several sources are set from the same package. For a
 * group iteration, paths through the alias are sent to the parent context; all other paths use the
 * inherited resolution.
 */
package org.talend.transform.dsql.map.services.context;

import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class InputIterationContext extends AbstractInputDsqlMapContext {
	
	private boolean groupIter = false;
	private boolean multiIter = false;
	
	private boolean from;
	
	public InputIterationContext(DsqlMapServices dsqlMapServices, DSQLMapElem outputHolderElem, 
			DSQLMapElem contextRootElem, String alias, boolean from) {
		super(dsqlMapServices, outputHolderElem, contextRootElem, alias);
		this.from = from;
		// setKey gets 1 for FROM and 2 for UNNEST.
		setKey(getNatureKey(from), outputHolderElem, contextRootElem, null);
	}
	
	private final int getNatureKey(boolean from) {
		return from ? 1 : 2;
	}

	@Override
	public boolean isIter() {
		return true;
	}
	
	@Override
	public boolean isFrom() {
		return from;
	}
	
	@Override
	public boolean isUnnest() {
		return !from;
	}
	
	@Override
	public boolean isGroupIter() {
		return groupIter;
	}
	
	void setGroupIter(boolean groupIter) {
		this.groupIter = groupIter;
	}
	
	@Override
	public boolean isMultiIter() {
		return multiIter;
	}
	
	void setMultiIter(boolean multiIter) {
		this.multiIter = multiIter;
	}

	@Override
	protected InputDsqlMapElements getInputMapElements(String path, PathContext pathContext) {
		String relativePath = path;
		// Example with alias grp: "grp.total" is stripped to "total" and resolved by the parent,
		// and "grp" alone resolves in this context. Any other path that MqlUtils treats as
		// starting with grp goes to the parent unchanged.
		if (isGroupIter() && alias != null && MqlUtils.pathStartsWith(relativePath, alias)) {
			int nextDotIndex = HPathUtils.nextDotIndex(relativePath);
			if (nextDotIndex > 0) {
				String segment = relativePath.substring(0, nextDotIndex);
				if (alias.equals(segment)) {
					relativePath = relativePath.substring(nextDotIndex + 1);
				}
			} else if (alias.equals(relativePath)) {
				return super.getInputMapElements(relativePath, pathContext);
			}
			AbstractInputDsqlMapContext parentCtx = getParent();
			return parentCtx.getInputMapElements(relativePath, pathContext);
		}
		
		return super.getInputMapElements(path, pathContext);
	}
	
}
