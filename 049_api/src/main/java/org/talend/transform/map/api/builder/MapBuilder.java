/*
 * Assembles a TransformMap from three parts: an input element tree, an output tree that a subclass
 * supplies, and input namespaces collected through setters. Callers set the map name, the
 * structure paths and either an InputMapElemProvider or an input root name, add namespaces, and
 * then call build. build walks the provider tree recursively into Sequence and Primitive elements,
 * asks the subclass for the output tree, and wraps each namespace. It then hands everything to
 * Map.Builder, which numbers the elements. The progress monitor starts with the subclass's total
 * work and is closed on every path, and a cancelled run returns null.
 */
package org.talend.transform.map.api.builder;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.Messages;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.map.api.builder.internal.Map;
import org.talend.transform.map.api.builder.internal.MapElem;
import org.talend.transform.map.api.builder.internal.Namespace;
import org.talend.transform.map.api.builder.internal.Primitive;
import org.talend.transform.map.api.builder.internal.Sequence;

public abstract class MapBuilder {

    protected static final String CSV_REP = "CSV";
    protected static final String DUMMY_NS = "___osdtDummy___";
    protected static final String SEP = "/";
    protected static final String EMPTY = "";
    protected static final String IN = "in$";
    protected static final String OUT = "out$";
    protected static final String FILTER = "{Filter}";
    protected static final String SORT_KEYS = "{Sort Keys}";
    protected static final String CONTEXTS = "{Contexts}";

    /**
     * Configuration lives here between setter calls and build and is never reset, so a builder
     * reused for a second build keeps its earlier values and keeps adding to the same namespace
     * list.
     */
    private String mapName;
    private String inputStructurePath;
    private String outputStructurePath;
    private String inputRootName;
    private InputMapElemProvider inputMapElemProvider;
    private List<NamespaceItem> inputNamespaces = new ArrayList<>();

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    protected String getMapName() {
        return mapName;
    }

    public void setInputMapElemProvider(InputMapElemProvider inputMapElemProvider) {
        this.inputMapElemProvider = inputMapElemProvider;
    }

    protected InputMapElemProvider getInputMapElemProvider() {
        return inputMapElemProvider;
    }

    public void setInputRootName(String inputRootName) {
        this.inputRootName = inputRootName;
    }

    protected String getInputRootName() {
        return inputRootName;
    }

    public void setInputStructurePath(String inputStructurePath) {
        this.inputStructurePath = inputStructurePath;
    }

    protected String getInputStructurePath() {
        // Null becomes the empty string because Map writes this value directly as the inStruct
        // attribute.
        return inputStructurePath == null ? EMPTY : inputStructurePath;
    }

    public void setOutputStructurePath(String outputStructurePath) {
        this.outputStructurePath = outputStructurePath;
    }

    protected String getOutputStructurePath() {
        // The same null-to-empty rule applies here, for the outStruct attribute.
        return outputStructurePath == null ? EMPTY : outputStructurePath;
    }

    public void addInputNamespace(String namespaceUri, String namespacePrefix) {
        inputNamespaces.add(new NamespaceItem(namespaceUri, namespacePrefix));
    }

    protected List<NamespaceItem> getInputNamespaceItems() {
        return inputNamespaces;
    }

    /**
     * The dummy entry is inserted at position 0, so it comes before every namespace added earlier
     * or later, and each call adds one more. List order decides both the XML order and the ids
     * Map.Builder gives the namespaces.
     */
    public void addDummyNamespace() {
        inputNamespaces.add(0, new NamespaceItem(DUMMY_NS, null));
    }

    /**
     * beginTask receives this as the monitor's total, and buildOutputMapElem later receives the
     * same monitor.
     */
    protected abstract int getTotalWork();

    public TransformMap build(ProgressMonitor monitor) {
        monitor.beginTask(Messages.getMessage("MapApi.builder.buildMap"), getTotalWork());
        TransformMap transformMap = null;
        try {
            // With no provider, the input side is only a childless Sequence named after the input
            // root name; with one, the provider's whole tree is converted.
            MapElem inputMapElem = getInputMapElemProvider() == null ? buildInputMapElem()
                    : buildInputMapElem(getInputMapElemProvider());
            MapElem outputMapElem = buildOutputMapElem(monitor);

            List<Namespace> inputNsList = buildInputNamespaces();

            // When the run is cancelled, no Map is built and null is returned, even though both
            // element trees already exist.
            if (!monitor.isCanceled()) {
                Map.Builder mapBuilder = new Map.Builder()
                        .name(getMapName()).inStruct(getInputStructurePath())
                        .outStruct(getOutputStructurePath())
                        .inputMapElem(inputMapElem).outputMapElem(outputMapElem);
                // Namespaces are added in list order, which fixes the order of their ids in
                // Map.Builder.build.
                for (Namespace ns : inputNsList) {
                    mapBuilder.inputNsList(ns);
                }
                Map map = mapBuilder.build();
                transformMap = new TransformMap(map);
                transformMap.setName(getMapName());
            }
        } finally {
            // This runs after success, cancellation or an exception, so every beginTask is matched
            // by done.
            monitor.done();
        }
        return transformMap;
    }

    protected MapElem buildInputMapElem() {
        return new Sequence.Builder().name(getInputRootName()).build();
    }

    protected MapElem buildInputMapElem(InputMapElemProvider provider) {
        Object root = provider.getRoot();
        return buildInputMapElem(provider, root);
    }

    protected abstract MapElem buildOutputMapElem(ProgressMonitor monitor);

    /**
     * A node with children becomes a Sequence that recurses into each child, and a node reported
     * as childless becomes a Primitive, so the tree is rebuilt depth first.
     */
    protected MapElem buildInputMapElem(InputMapElemProvider provider, Object elem) {
        if (provider.hasChildren(elem)) {
            // sequence
            return buildSequenceInputMapElem(provider, elem);
        } else {
            // element
            return buildPrimitiveInputMapElem(provider, elem);
        }
    }

    protected MapElem buildSequenceInputMapElem(InputMapElemProvider provider, Object elem) {
        Sequence.Builder builder = new Sequence.Builder()
                .name(provider.getLocalName(elem))
                .occurMinTimes(provider.getOccurMinTimes(elem))
                .occurMaxTimes(provider.getOccurMaxTimes(elem))
                .minSize(provider.getMinSize(elem))
                .maxSize(provider.getMaxSize(elem))
                .groupType(provider.getGroupType(elem))
                .usedCount(provider.getUsedCount(elem))
                .namespaceIndex(provider.getNamespaceIndex(elem))
        ;
        // getChildren must return a non-null array when hasChildren is true; an empty array yields
        // a Sequence with no children.
        Object[] children = provider.getChildren(elem);
        for (int i = 0; i < children.length; i++) {
            builder.addChild(buildInputMapElem(provider, children[i]));
        }
        return builder.build();
    }

    /**
     * Only leaves carry description and dataType, and only sequences carry groupType.
     */
    protected MapElem buildPrimitiveInputMapElem(InputMapElemProvider provider, Object elem) {
        Primitive.Builder builder = new Primitive.Builder()
                .name(provider.getLocalName(elem))
                .description(provider.getDescription(elem))
                .occurMinTimes(provider.getOccurMinTimes(elem))
                .occurMaxTimes(provider.getOccurMaxTimes(elem))
                .minSize(provider.getMinSize(elem))
                .maxSize(provider.getMaxSize(elem))
                .dataType(provider.getDataType(elem))
                .usedCount(provider.getUsedCount(elem))
                .namespaceIndex(provider.getNamespaceIndex(elem))
        ;
        return builder.build();
    }

    /**
     * Each NamespaceItem becomes a Namespace with the same URI and prefix, in the same order; this
     * includes a dummy entry, whose prefix is null.
     */
    protected List<Namespace> buildInputNamespaces() {
        List<Namespace> namespaces = new ArrayList<>();
        for (NamespaceItem nsItem : getInputNamespaceItems()) {
            namespaces.add(new Namespace(nsItem.getUri(), nsItem.getPrefix()));
        }
        return namespaces;
    }

    /**
     * Holds a URI and prefix pair, fixed at construction, until buildInputNamespaces converts it.
     */
    protected static class NamespaceItem {
        private String uri;
        private String prefix;

        public NamespaceItem(String uri, String prefix) {
            this.uri = uri;
            this.prefix = prefix;
        }

        public synchronized String getUri() {
            return uri;
        }

        public synchronized String getPrefix() {
            return prefix;
        }
    }
}
