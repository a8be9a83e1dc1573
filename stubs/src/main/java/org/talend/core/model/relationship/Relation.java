// Stand-in for the host studio's Relation (org.talend.core.model.relationship).
package org.talend.core.model.relationship;

public class Relation {
}
