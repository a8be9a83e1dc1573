// Stand-in for the host studio's AbstractJobParameterRelationshipHandler (org.talend.core.model.relationship): the
// relations of a job to the items its nodes' parameters name.
package org.talend.core.model.relationship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;

public abstract class AbstractJobParameterRelationshipHandler {

    /** The job item, related to every item its parameters name. */
    public Map<Relation, Set<Relation>> find(Item baseItem, Map<String, ElementParameterType> parametersMap,
            Map<?, ?> options) {
        Map<Relation, Set<Relation>> relations = new HashMap<>();
        Set<Relation> related = collect(parametersMap, options);
        if (related != null && !related.isEmpty()) {
            Property property = baseItem.getProperty();
            Relation base = new Relation();
            base.setId(property.getId());
            base.setVersion(property.getVersion());
            ERepositoryObjectType type = ERepositoryObjectType.getItemType(baseItem);
            base.setType(type == null ? null : type.getType());
            relations.put(base, new HashSet<>(related));
        }
        return relations;
    }

    protected abstract Set<Relation> collect(Map<String, ElementParameterType> parametersMap, Map<?, ?> options);
}
