// Stand-in for the host studio's AbstractJobParameterRelationshipHandler (org.talend.core.model.relationship).
package org.talend.core.model.relationship;

public abstract class AbstractJobParameterRelationshipHandler {
}
