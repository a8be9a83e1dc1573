// Stand-in for the host studio's PropertiesFactoryImpl (org.talend.core.model.properties.impl): makes the items
// and properties, also when EMF loads them.
package org.talend.core.model.properties.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.User;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class PropertiesFactoryImpl extends EFactoryImpl implements PropertiesFactory {

    /**
     * This stub takes the factory straight from its own PropertiesPackage instance and has no
     * fallback. An EMF-generated init() first looks the package's factory up in EPackage.Registry
     * and builds a new factory instance when that lookup fails.
     */
    public static PropertiesFactory init() {
        return (PropertiesFactory) PropertiesPackage.eINSTANCE.getEFactoryInstance();
    }

    @Override
    public EObject create(EClass eClass) {
        // This stub picks the object by the EClass's name, where a generated EMF factory switches
        // on the classifier ID. It covers only the twelve classes below, so any other class of the
        // studio's properties model, which the studio's factory can build, ends here in the
        // IllegalArgumentException.
        switch (eClass.getName()) {
        case "Project": //$NON-NLS-1$
            return createProject();
        case "ProjectReference": //$NON-NLS-1$
            return createProjectReference();
        case "User": //$NON-NLS-1$
            return createUser();
        case "Property": //$NON-NLS-1$
            return createProperty();
        case "ItemState": //$NON-NLS-1$
            return createItemState();
        case "ByteArray": //$NON-NLS-1$
            return createByteArray();
        case "FolderItem": //$NON-NLS-1$
            return createFolderItem();
        case "ConnectionItem": //$NON-NLS-1$
            return createConnectionItem();
        case "GenericSchemaConnectionItem": //$NON-NLS-1$
            return createGenericSchemaConnectionItem();
        case "DatabaseConnectionItem": //$NON-NLS-1$
            return createDatabaseConnectionItem();
        case "ProcessItem": //$NON-NLS-1$
            return createProcessItem();
        case "JobletProcessItem": //$NON-NLS-1$
            return createJobletProcessItem();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public Project createProject() {
        return new ProjectImpl();
    }

    @Override
    public ProjectReference createProjectReference() {
        return new ProjectReferenceImpl();
    }

    @Override
    public User createUser() {
        return new UserImpl();
    }

    @Override
    public Property createProperty() {
        return new PropertyImpl();
    }

    @Override
    public ItemState createItemState() {
        return new ItemStateImpl();
    }

    @Override
    public ByteArray createByteArray() {
        return new ByteArrayImpl();
    }

    @Override
    public FolderItem createFolderItem() {
        return new FolderItemImpl();
    }

    @Override
    public ConnectionItem createConnectionItem() {
        return new ConnectionItemImpl(PropertiesPackage.eINSTANCE.getConnectionItem());
    }

    @Override
    public ConnectionItem createGenericSchemaConnectionItem() {
        // This stub gives a plain ConnectionItemImpl whose EClass is found by the name
        // GenericSchemaConnectionItem. It is not an object of the studio's own
        // GenericSchemaConnectionItem type.
        return new ConnectionItemImpl((EClass) PropertiesPackage.eINSTANCE.getEClassifier("GenericSchemaConnectionItem")); //$NON-NLS-1$
    }

    @Override
    public DatabaseConnectionItem createDatabaseConnectionItem() {
        return new DatabaseConnectionItemImpl();
    }

    @Override
    public ProcessItem createProcessItem() {
        return new ProcessItemImpl();
    }

    @Override
    public JobletProcessItem createJobletProcessItem() {
        return new JobletProcessItemImpl();
    }

    static class ProjectImpl extends PropertiesObjectImpl implements Project {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getProject();
        }

        @Override
        public String getLabel() {
            return (String) get("label");
        }

        @Override
        public void setLabel(String value) {
            set("label", value);
        }

        @Override
        public String getTechnicalLabel() {
            return (String) get("technicalLabel");
        }

        @Override
        public void setTechnicalLabel(String value) {
            set("technicalLabel", value);
        }

        @Override
        public String getDescription() {
            return (String) get("description");
        }

        @Override
        public void setDescription(String value) {
            set("description", value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public EList<ProjectReference> getReferencedProjects() {
            return (EList<ProjectReference>) get("referencedProjects");
        }
    }

    static class ProjectReferenceImpl extends PropertiesObjectImpl implements ProjectReference {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getProjectReference();
        }

        @Override
        public Project getReferencedProject() {
            return (Project) get("referencedProject");
        }

        @Override
        public void setReferencedProject(Project value) {
            set("referencedProject", value);
        }
    }

    static class UserImpl extends PropertiesObjectImpl implements User {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getUser();
        }

        @Override
        public String getLogin() {
            return (String) get("login");
        }

        @Override
        public void setLogin(String value) {
            set("login", value);
        }
    }

    static class ItemStateImpl extends PropertiesObjectImpl implements ItemState {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getItemState();
        }

        @Override
        public String getPath() {
            return (String) get("path");
        }

        @Override
        public void setPath(String value) {
            set("path", value);
        }

        @Override
        public boolean isDeleted() {
            return flag("deleted");
        }

        @Override
        public void setDeleted(boolean value) {
            set("deleted", value);
        }

        @Override
        public boolean isLocked() {
            return flag("locked");
        }

        @Override
        public void setLocked(boolean value) {
            set("locked", value);
        }
    }

    static class ByteArrayImpl extends PropertiesObjectImpl implements ByteArray {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getByteArray();
        }

        @Override
        public byte[] getInnerContent() {
            return (byte[]) get("innerContent");
        }

        @Override
        public void setInnerContent(byte[] value) {
            set("innerContent", value);
        }
    }

    static class FolderItemImpl extends ItemImpl implements FolderItem {

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getFolderItem();
        }

        @Override
        @SuppressWarnings("unchecked")
        public EList<Item> getChildren() {
            return (EList<Item>) get("children");
        }
    }

    static class ConnectionItemImpl extends ItemImpl implements ConnectionItem {

        private final EClass eClass;

        /**
         * This stub keeps the connection in a plain field, so setConnection sends no EMF
         * notification. The studio's generated setter notifies adapters whenever
         * eNotificationRequired() is true.
         */
        private Connection connection;

        ConnectionItemImpl(EClass eClass) {
            this.eClass = eClass;
        }

        @Override
        protected EClass eStaticClass() {
            return eClass;
        }

        @Override
        public Connection getConnection() {
            return connection;
        }

        @Override
        public void setConnection(Connection value) {
            this.connection = value;
        }
    }

    static class DatabaseConnectionItemImpl extends ConnectionItemImpl implements DatabaseConnectionItem {

        DatabaseConnectionItemImpl() {
            super(PropertiesPackage.eINSTANCE.getDatabaseConnectionItem());
        }
    }

    static class ProcessItemImpl extends ItemImpl implements ProcessItem {

        /**
         * The process, like the joblet process below, is a plain field in this stub, so its setter
         * notifies no adapters, unlike a generated EMF setter in the studio.
         */
        private ProcessType process;

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getProcessItem();
        }

        @Override
        public ProcessType getProcess() {
            return process;
        }

        @Override
        public void setProcess(ProcessType value) {
            this.process = value;
        }
    }

    static class JobletProcessItemImpl extends ItemImpl implements JobletProcessItem {

        private ProcessType jobletProcess;

        @Override
        protected EClass eStaticClass() {
            return PropertiesPackage.eINSTANCE.getJobletProcessItem();
        }

        @Override
        public ProcessType getJobletProcess() {
            return jobletProcess;
        }

        @Override
        public void setJobletProcess(ProcessType value) {
            this.jobletProcess = value;
        }
    }
}
