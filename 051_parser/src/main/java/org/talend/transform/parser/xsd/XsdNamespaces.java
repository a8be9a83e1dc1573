/*
 * Collects, from an XmlSchemaCollection, every non-empty namespace other than the XML Schema
 * namespace, with the prefixes declared for it. It also records the elementFormDefault and
 * attributeFormDefault of each target namespace. A target namespace that has no prefix yet gets
 * the empty prefix, which marks it as a default namespace. getNs2UniquePrefix then picks one
 * prefix per namespace, so that no two namespaces share a non-empty prefix. Namespaces and
 * prefixes are kept in sorted sets, so the choice is repeatable for the same input.
 */
package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaForm;

public class XsdNamespaces {

    private final Map<String, Set<String>> _ns2Prefixes;
    private final Map<String, Boolean> _ns2ElementFormDefaultQualified;
    private final Map<String, Boolean> _ns2AttributeFormDefaultQualified;

    public XsdNamespaces() {
        super();
        _ns2Prefixes = new TreeMap<>();
        _ns2ElementFormDefaultQualified = new HashMap<>();
        _ns2AttributeFormDefaultQualified = new HashMap<>();
    }

    public void setNamespaces(XmlSchemaCollection schemaCol) {
        for (XmlSchema schema : schemaCol.getXmlSchemas()) {
            addTargetNamespace(schema);
            if (schema.getNamespaceContext() != null)
                for (String prefix : schema.getNamespaceContext().getDeclaredPrefixes())
                    addPrefix(schema.getNamespaceContext().getNamespaceURI(prefix), prefix);
            String targetNamespace = getTargetNamespace(schema);
            // Runs after the declared prefixes are added, so the empty prefix is used only when
            // the schema declared none for its own target namespace.
            if (targetNamespace != null && _ns2Prefixes.containsKey(targetNamespace) == false)
                addPrefix(targetNamespace, "");
        }
    }

    private void addTargetNamespace(XmlSchema schema) {
        if (getTargetNamespace(schema) == null)
            return; // No target namespace - ignore
        // Keyed by the logical target namespace. A later schema with the same namespace overwrites
        // the earlier flags.
        _ns2ElementFormDefaultQualified.put(schema.getLogicalTargetNamespace(), (schema.getElementFormDefault() == XmlSchemaForm.QUALIFIED));
        _ns2AttributeFormDefaultQualified.put(schema.getLogicalTargetNamespace(),
                (schema.getAttributeFormDefault() == XmlSchemaForm.QUALIFIED));
    }

    private String getTargetNamespace(XmlSchema schema) {
        return (schema.getLogicalTargetNamespace() != null) && (!schema.getLogicalTargetNamespace().isEmpty())
                && (!schema.getLogicalTargetNamespace().equals("http://www.w3.org/2001/XMLSchema"))
                        ? schema.getLogicalTargetNamespace() : null;
    }

    public void addNamespacePrefix(QName name) {
        if (name != null)
            addPrefix(name.getNamespaceURI(), name.getPrefix());
    }

    private void addPrefix(String nsUri, String prefix) {
        // Ignores an empty or null namespace, a null prefix and the XML Schema namespace. The
        // empty prefix itself is accepted.
        if (nsUri == null || nsUri.isEmpty() || prefix == null || ("http://www.w3.org/2001/XMLSchema".equals(nsUri)))
            return;
        if (_ns2Prefixes.containsKey(nsUri)) {
            if (!_ns2Prefixes.get(nsUri).contains(prefix))
                _ns2Prefixes.get(nsUri).add(prefix);
        } else {
            Set<String> prefixes = new TreeSet<>();
            prefixes.add(prefix);
            _ns2Prefixes.put(nsUri, prefixes);
        }
    }

    public Map<String, String> getNs2UniquePrefix() {
        Set<String> prefixes = new HashSet<>();
        Map<String, String> res = new TreeMap<>();
        // Namespaces are visited in sorted URI order and their prefixes in sorted order, so the
        // empty prefix comes first and is skipped unless it is the last one. A namespace takes its
        // first unused non-empty prefix. If it reaches its last prefix instead, getUnique adds a
        // number. Example: A and B both have only prefix a, so A gets a and B gets a1.
        _ns2Prefixes.forEach((k, v) -> {
            int i = 0;
            for (Iterator<String> it = v.iterator(); it.hasNext(); i++) {
                String p = it.next();
                if (i == v.size() - 1) {
                    res.put(k, getUnique(prefixes, p));
                    break;
                }
                if (!p.isEmpty() && !prefixes.contains(p)) {
                    res.put(k, p);
                    prefixes.add(p);
                    break;
                }
            }
        });
        return res;
    }

    public List<String> getDefaultNamespaces() {
        List<String> namespaces = new ArrayList<>();
        _ns2Prefixes.forEach((k, v) -> {
            // The empty prefix marks a default namespace. The list is sorted by URI.
            if (v.contains(""))
                namespaces.add(k);
        });
        Collections.sort(namespaces);
        return namespaces;
    }

    /**
     * The empty prefix is returned as is and never recorded, so several namespaces can all map to
     * it. Otherwise digits are appended: a, then a1, then a2.
     */
    private String getUnique(Set<String> prefixes, String p) {
        if (p.isEmpty())
            return p;
        int sf = 0;
        String r = p;
        while (prefixes.contains(r)) {
            sf++;
            r = p + sf;
        }
        prefixes.add(r);
        return r;
    }

    @Override
    public String toString() {
        return _ns2Prefixes.toString();
    }

    /**
     * These getters return the live internal maps, not copies.
     */
    public Map<String, Set<String>> getNs2Prefixes() {
        return _ns2Prefixes;
    }

    public Map<String, Boolean> getNs2ElementFormDefaultQualified() {
        return _ns2ElementFormDefaultQualified;
    }

    public Map<String, Boolean> getNs2AttributeFormDefaultQualified() {
        return _ns2AttributeFormDefaultQualified;
    }

}
