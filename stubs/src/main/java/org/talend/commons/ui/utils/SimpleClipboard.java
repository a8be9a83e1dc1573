// Stand-in for the host studio's SimpleClipboard (org.talend.commons.ui.utils): the studio's own clipboard of
// copied objects.
package org.talend.commons.ui.utils;

public final class SimpleClipboard {

    private static final SimpleClipboard INSTANCE = new SimpleClipboard();

    private Object data;

    private SimpleClipboard() {
    }

    public static SimpleClipboard getInstance() {
        return INSTANCE;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
