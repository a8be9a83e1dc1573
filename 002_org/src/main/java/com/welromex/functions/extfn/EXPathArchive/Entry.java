/*
 * Holds one archive entry: its name, optional Base64 content, text encoding and compression type,
 * and can turn itself into an XPath map. Equality and hashing use only the name, so two entries
 * with the same name are the same key in sets and maps whatever their content. A name ending in
 * "/" marks a directory.
 */
package com.welromex.functions.extfn.EXPathArchive;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Base64BinaryValue;

import java.util.Objects;

public class Entry {
    public Base64BinaryValue content;
    public String name;
    public String encoding;
    public Archive.CompressionType compression;

    public Entry() {}
    public Entry(String name, Base64BinaryValue content) {
        this.name = name;
        this.content = content;
    }
    public Entry(Base64BinaryValue content) {
        this.content = content;
    }
    public Entry(String name) {
        this.name = name;
    }
    /**
     * Copies only the metadata of e; content is not copied and stays null until setEntry is
     * called. e must be non-null.
     */
    public Entry(Entry e) {
        this.name = e.name;
        this.encoding = e.encoding;
        this.compression = e.compression;
    }
    public Entry(Entry e, Base64BinaryValue content) {
        this.name = e.name;
        this.encoding = e.encoding;
        this.compression = e.compression;
        this.content = content;
    }
    /**
     * Unlike the other copying constructors, this one accepts a null e and then leaves encoding
     * and compression null.
     */
    public Entry(Entry e, String name) {
        this.name = name;
        if(e != null) {
            this.encoding = e.encoding;
            this.compression = e.compression;
        }
    }
    @Override
    public boolean equals(Object o) {
        // Only the name is compared, so Entry("a", x) equals Entry("a"); two entries with null
        // names are also equal.
        if(!(o instanceof Entry)) {
            return false;
        }
        Entry e = (Entry)o;
        return Objects.equals(this.name, e.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name);
    }

    public void setEntry(Base64BinaryValue content) {
        this.content = content;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setCompression(Archive.CompressionType compression) {
        this.compression = compression;
    }

    public boolean isDir() {
        return this.name != null && name.endsWith("/");
    }

    /**
     * The map always has a "name" key, even when the name is null, and has "content" only when
     * content is set; encoding and compression are never added. The map returned by each
     * Archive.add call is kept, so the entries build up one after another.
     */
    public HashTrieMap makeMap(XPathContext context) throws XPathException {
        HashTrieMap map = new HashTrieMap(context);
        map = Archive.add(map, "name", this.name);
        if(this.content != null) {
            map = Archive.add(map, "content", this.content);
        }
        return map;
    }
}
