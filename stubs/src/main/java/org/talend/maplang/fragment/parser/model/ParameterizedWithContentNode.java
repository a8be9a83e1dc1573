// Stand-in for the DSQL language library (not served): the content of a parameterized expression definition, parsed on its own.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.fragment.parser.FragmentParserInfo;
import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;

public class ParameterizedWithContentNode extends AbstractConditionalAssignHolder {

	private String name;
	private FragmentParserInfo parserInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FragmentParserInfo getParserInfo() {
		return parserInfo;
	}

	public void setParserInfo(FragmentParserInfo parserInfo) {
		this.parserInfo = parserInfo;
	}

	@Override
	public void setDslContent(DslContent dslContent) {
		super.setDslContent(dslContent);
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		if (visitor instanceof FragmentNodeVisitor) {
			((FragmentNodeVisitor) visitor).visitParamExprContentNode(this);
		} else {
			visitor.visitConditionalAssignHolder(this);
		}
	}
}
