/*
 * Tracks the path of open elements as a stack of names and renders it as an XPath-like location.
 * For example, after pushing a and b it renders /a/b.
 */
package org.talend.transform.io;

import java.util.Stack;

public class XPathLocationBuilder extends Stack<String> {

    private static final long serialVersionUID = 1L;

    public XPathLocationBuilder startElement(String localName) {
        push(localName);
        return this;
    }

    /**
     * Popping an empty stack throws EmptyStackException, so start and end calls must be balanced.
     */
    public XPathLocationBuilder endElement() {
        pop();
        return this;
    }

    /**
     * Stack iteration runs from bottom to top, so the root comes first; an empty stack yields an
     * empty string.
     */
    public String get() {
        StringBuilder sb = new StringBuilder();
        for (String s : this) {
            sb.append(new StringBuilder("/").append(s).toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return get();
    }

}
