/*
 * Finds the maps and structures that a job's component parameters point to, and returns them as
 * relations. find records the item, creates a fresh TransformItemRelationshipHelper, lets the
 * parent build the relations map, then passes that map to the helper's addTransformRelations
 * before returning it. collect reads three parameter values as repository paths. It resolves each
 * one to a workspace file in the current project or a referenced project, and turns it into a
 * relation through the same helper.
 */
package org.talend.transform.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.relationship.AbstractJobParameterRelationshipHandler;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.repository.ProjectManager;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformItemRelationshipHelper;

public class MapperRelationshipHandler extends AbstractJobParameterRelationshipHandler {

    Item baseItem;

    TransformItemRelationshipHelper transformRelationshipHandler;

    @Override
    public Map<Relation, Set<Relation>> find(Item baseItem, Map<String, ElementParameterType> parametersMap, Map<?, ?> options) {
        this.baseItem = baseItem;
        // collectFromParameterName uses this helper, so it must exist before super.find runs. Each
        // find call gets a new helper.
        transformRelationshipHandler = new TransformItemRelationshipHelper();
        Map<Relation, Set<Relation>> relationsMap = super.find(baseItem, parametersMap, options);
        transformRelationshipHandler.addTransformRelations(relationsMap);
        return relationsMap;
    }

    protected Set<Relation> collect(Map<String, ElementParameterType> parametersMap, Map<?, ?> options) {
        // A null or empty parameter map gives an immutable empty set, and no lookup is done.
        if (parametersMap == null || parametersMap.isEmpty()) {
            return Collections.emptySet();
        }

        Set<Relation> relationSet = new HashSet<Relation>();

        // HMAP_PATH and MAP both resolve as maps, and TDM_STRUCTURE resolves as a structure.
        // Relations from all three go into one set.
        collectFromParameterName(parametersMap, relationSet, "HMAP_PATH", TransformRepositoryNodeType.MAPS);
        collectFromParameterName(parametersMap, relationSet, "TDM_STRUCTURE", TransformRepositoryNodeType.STRUCTURES);
        collectFromParameterName(parametersMap, relationSet, "MAP", TransformRepositoryNodeType.MAPS);
        return relationSet;
    }

    private void collectFromParameterName(Map<String, ElementParameterType> parametersMap, Set<Relation> relationSet, String paramName, ERepositoryObjectType repoNodeType) {
        ElementParameterType elementParameterType = parametersMap.get(paramName);
        if (elementParameterType != null) {
            String value = elementParameterType.getValue();
            // A missing parameter, or a null or empty value, adds nothing. The value goes through
            // TalendTextUtils.removeQuotes before it is treated as a path.
            if (value != null && !"".equals(value)) {
                value = TalendTextUtils.removeQuotes(value);
                // The current project first, then, depth first, every project it references
                // directly or indirectly.
                List<Project> allRelatedProject = getAllRelatedProject(ProjectManager.getInstance().getCurrentProject());
                
                IPath transformPathValue = new Path(value);
                Project project = null;
                
                // An absolute value names its project. For /PROJ/maps/a/m, segment(0) is PROJ, the
                // remaining path is a/m, and PROJ is matched against the technical labels of the
                // related projects. A relative value such as a/m is resolved in the current
                // project.
                if (value.startsWith("/")){
                    String projectName = transformPathValue.segment(0);
                    // drop the project name segment and the segment after it
                    transformPathValue = transformPathValue.removeFirstSegments(2);
                    project = allRelatedProject.stream().filter(proj->proj.getTechnicalLabel().equals(projectName)).findFirst().orElse(null);
                } else {
                    project = ProjectManager.getInstance().getCurrentProject();
                }
                
                IResource resource = getTransformResource(project, transformPathValue, repoNodeType);
                Relation addedRelation = transformRelationshipHandler.createMapperRelation(resource);
                // A null relation from the helper is not added to the set.
                if (addedRelation != null)
                    relationSet.add(addedRelation);
            }
        }
    }
    
    /**
     * Only MAPS and STRUCTURES are resolved. Any other type, or a PersistenceException while
     * getting the Eclipse project, returns null.
     */
    private IResource getTransformResource(Project project, IPath transformPathValue, ERepositoryObjectType repoNodeType) {
        IResource res = null;
        try {
            IProject eProject = ResourceModelUtils.getProject(project);
            if (TransformRepositoryNodeType.MAPS.equals(repoNodeType)) {
                res = getMapResource(eProject, transformPathValue);
            } else if (TransformRepositoryNodeType.STRUCTURES.equals(repoNodeType)) {
                // Structures use getFile, which returns a handle whether or not the file exists.
                // For example, a/m becomes a/m.xml under the structures folder.
                org.eclipse.core.runtime.Path typePath = new Path(TransformRepositoryNodeType.STRUCTURES.getFolder());
                res = eProject.getFile(typePath.append(transformPathValue.addFileExtension("xml")));
            } 
        } catch (PersistenceException e) {
            
        }
        return res;
    }

    private IResource getMapResource(IProject project, IPath mapPathParam) {
        org.eclipse.core.runtime.Path typePath = new Path(TransformRepositoryNodeType.MAPS.getFolder());
        // Tries the .xml map first and falls back to .dsqlmap. For example, a/m is looked up as
        // a/m.xml and then a/m.dsqlmap under the maps folder. findMember returns null when a path
        // does not exist.
        IPath standardMapPath = typePath.append(mapPathParam.addFileExtension("xml"));
        IResource res = (IFile) project.findMember(standardMapPath);
        if (res == null) {
            IPath dsqlMapPath = typePath.append(mapPathParam.addFileExtension("dsqlmap"));
            res = (IFile) project.findMember(dsqlMapPath);
        }
        return res;
    }

    /**
     * Recurses through references. A project reached through two references appears twice, and the
     * stream in collectFromParameterName keeps the first match.
     */
    private List<Project> getAllRelatedProject(Project mainPro) {
        List<Project> projects = new ArrayList<>();
        projects.add(mainPro);
        List<Project> referencedProjects = ProjectManager.getInstance().getReferencedProjects(mainPro);
        for (Project refProject : referencedProjects) {
            projects.addAll(getAllRelatedProject(refProject));
        }
        return projects;
    }
}
