// Stand-in for the DSQL language library (not served): field = content, one entry of a block.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class AssignNode extends AbstractConditionalAssignHolder {

	private String targetFieldName;
	private Range targetFieldRange;
	/** True when the field name was not written and comes from the last step of the path assigned. */
	private boolean implicitTargetField;

	/** The field name, without backticks. */
	public String getTargetFieldName() {
		return targetFieldName;
	}

	public void setTargetFieldName(String targetFieldName) {
		this.targetFieldName = targetFieldName;
	}

	public Range getTargetFieldRange() {
		return targetFieldRange;
	}

	public void setTargetFieldRange(Range targetFieldRange) {
		this.targetFieldRange = targetFieldRange;
	}

	public boolean isImplicitTargetField() {
		return implicitTargetField;
	}

	public void setImplicitTargetField(boolean implicitTargetField) {
		this.implicitTargetField = implicitTargetField;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitAssignNode(this);
	}
}
