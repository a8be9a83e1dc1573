/*
 * Builds in memory a job that holds one tHMap node, so the map component can be opened without the
 * job designer. Each Row carries a schema, a Table of Columns, and starts between two placeholder
 * nodes. tHMapNode points the inputs' targets and the outputs' sources at the new node. It then
 * gives the designer node and the MapperComponent the same connection lists and the same
 * ElementParameter objects, so a value the component writes can be read back from the node.
 * jobProperty and component supply the Property and IComponent that Process and Node are built
 * from.
 */
package org.talend.transform.runtime.api.editorcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.transform.component.thmap.MapperComponent;

/**
 * The job designer's part for the map job component (which the studio's designer, not rebuilt, would do): a job with a
 * tHMap node, its input and output connections and their schemas, as MapperComponentJobTest and WorkbenchJobsCheck use
 * it.
 */
public class THMapJob {

    /** A column of a connection's schema. */
    public record Column(String getLabel, String getTalendType) implements IMetadataColumn {
    }

    /** A connection's schema. */
    public record Table(String getTableName, List<IMetadataColumn> getListColumns) implements IMetadataTable {
        /**
         * IMetadataTable asks for a label as well as a table name; both give the same text, so a
         * Row named customers has the label customers.
         */
        @Override
        public String getLabel() {
            return getTableName;
        }
    }

    /** A main connection between two job nodes. */
    public static class Row extends Element implements IConnection {
        private final String name;
        private final IMetadataTable table;
        /**
         * Placeholder ends keep getSource and getTarget from being null; tHMapNode later replaces
         * the end that faces the tHMap node.
         */
        private INode source = new Node(component("tFixedFlowInput"));
        private INode target = new Node(component("tLogRow"));

        public Row(String name, IMetadataColumn... columns) {
            this.name = name;
            // The columns are copied into a new ArrayList, so the schema's list can be changed
            // afterwards; a Row made with no columns gets an empty schema.
            this.table = new Table(name, new ArrayList<>(Arrays.asList(columns)));
        }

        public String getName() { return name; }
        public String getUniqueName() { return name; }
        public String getMetaName() { return name; }
        public IMetadataTable getMetadataTable() { return table; }
        public INode getSource() { return source; }
        public INode getTarget() { return target; }
        public EConnectionType getLineStyle() { return EConnectionType.FLOW_MAIN; }
        public String getConnectorName() { return "FLOW"; }
        public int getInputId() { return 0; }
        public boolean isActivate() { return true; }
        public String getElementName() { return name; }
    }

    /**
     * Only these five methods are defined here; any other IComponent method must come from the
     * interface's defaults.
     */
    public static IComponent component(String name) {
        return new IComponent() {
            public String getName() { return name; }
            public String getPaletteType() { return "DI"; }
            public IProcess getProcess() { return null; }
            public ImageDescriptor getIcon32() { return null; }
            public String getPluginExtension() { return "org.talend.transform.components"; }
        };
    }

    /** A job of the current project (its item has no resource of another project). */
    public static Property jobProperty(String name) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setLabel(name);
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        item.setProperty(property);
        // The property and its process item each point at the other, so the item can be reached
        // from the property and the property from the item.
        property.setItem(item);
        return property;
    }

    /**
     * The tHMap node of the job and its external node, sharing the component's parameters (the map path quoted, as
     * the designer stores it, and the used maps).
     */
    public static MapperComponent tHMapNode(String job, String nodeName, String mapPath, List<Row> ins, List<Row> outs) {
        Process process = new Process(jobProperty(job));
        Node node = new Node(component("tHMap"));
        node.setUniqueName(nodeName);
        node.setProcess(process);
        process.getGraphicalNodes().add(node);
        // This changes the Row objects passed in: if the same Row is given to a second call, it
        // ends up connected to the node made last.
        ins.forEach(r -> r.target = node);
        outs.forEach(r -> r.source = node);
        // The node and the component are given the same lists rather than copies.
        node.setIncomingConnections(ins);
        node.setOutgoingConnections(outs);
        MapperComponent component = new MapperComponent();
        component.setComponent(node.getComponent());
        component.setUniqueName(nodeName);
        component.setProcess(process);
        component.setIncomingConnections(ins);
        component.setOutgoingConnections(outs);
        // Each pair is a parameter name and its first value. The map path is wrapped in quotes:
        // Jobs/Billing/tHMap_3 is stored as "Jobs/Billing/tHMap_3", and an empty path becomes just
        // the two quote marks.
        for (Object[] p : new Object[][] { { "HMAP_PATH", "\"" + mapPath + "\"" }, { MapperComponent.IS_NEW, Boolean.FALSE },
                { MapperComponent.AS_MAP, Boolean.TRUE }, { MapperComponent.AS_STRING, Boolean.FALSE },
                { MapperComponent.AS_BYTEARRAY, Boolean.FALSE }, { MapperComponent.AS_INPUTSTREAM, Boolean.FALSE },
                { MapperComponent.AS_DOCUMENT, Boolean.FALSE }, { MapperComponent.AS_OBJECT, Boolean.FALSE },
                { MapperComponent.SOURCE_GENERATED_TDM_STRUCT_PATH, null },
                { MapperComponent.TARGET_GENERATED_TDM_STRUCT_PATH, null }, { "USED_MAPS", "" } }) {
            // One ElementParameter object goes to both the node and the component, so a setValue
            // made through either one is seen by the other.
            ElementParameter parameter = new ElementParameter(node);
            parameter.setName((String) p[0]);
            parameter.setValue(p[1]);
            node.addElementParameter(parameter);
            component.addElementParameter(parameter);
        }
        // Both links are set before initialize, which is called only once the parameters and
        // connections are in place.
        node.setExternalNode(component);
        component.setOriginalNode(node);
        component.initialize();
        return component;
    }
}
