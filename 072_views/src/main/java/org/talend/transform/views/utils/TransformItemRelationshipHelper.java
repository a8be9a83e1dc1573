package org.talend.transform.views.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.Relation;
import org.talend.transform.views.content.TransformContentManager;

/**
 * Relations of the repository to transform items: a relation names an item (map, structure) by its
 * property; the helper remembers the file of each relation it made, so that the relations of that
 * item to the files it references can follow.
 */
public class TransformItemRelationshipHelper {

    /** The relation type of transform items. */
    public static final String MAPPER_RELATION = "mapper"; //$NON-NLS-1$

    private final Map<Relation, IResource> resources = new HashMap<Relation, IResource>();

    /** The relation to the item of the resource, or null when the resource is no item. */
    public Relation createMapperRelation(IResource resource) {
        Property property = resource == null ? null : TransformContentManager.getInstance().getProperty(resource);
        if (property == null) {
            return null;
        }
        Relation relation = new Relation();
        relation.setId(property.getId());
        relation.setType(MAPPER_RELATION);
        relation.setVersion(property.getVersion());
        resources.put(relation, resource);
        return relation;
    }

    /** The item of the relation, related to the items of the files it references; empty if none. */
    public Map<Relation, Set<Relation>> getTransformRelations(Relation relation) {
        Map<Relation, Set<Relation>> relations = new HashMap<Relation, Set<Relation>>();
        IResource resource = relation == null ? null : resources.get(relation);
        if (resource == null) {
            return relations;
        }
        Set<Relation> related = new HashSet<Relation>();
        for (IFile file : TransformDependenciesUtil.getDependencies(resource)) {
            Relation dependency = createMapperRelation(file);
            if (dependency != null) {
                related.add(dependency);
            }
        }
        if (!related.isEmpty()) {
            relations.put(relation, related);
        }
        return relations;
    }

    /** Adds, for each transform item that the relations reach, its own relations. */
    public void addTransformRelations(Map<Relation, Set<Relation>> relationsMap) {
        List<Relation> reached = new ArrayList<Relation>();
        for (Set<Relation> related : relationsMap.values()) {
            for (Relation relation : related) {
                if (MAPPER_RELATION.equals(relation.getType())) {
                    reached.add(relation);
                }
            }
        }
        for (Relation relation : reached) {
            relationsMap.putAll(getTransformRelations(relation));
        }
    }
}
