// Stand-in for the host's node framework: a main node handed to the save listeners, with its XML content and the runnable that writes it
package com.valtano.base;

public class BaseMainNodeWrapper {

    private final BaseMainNode _node;

    private final byte[] _xmlContent;

    private final Runnable _saveXMLRunnable;

    public BaseMainNodeWrapper(BaseMainNode node, byte[] xmlContent, Runnable saveXMLRunnable) {
        _node = node;
        _xmlContent = xmlContent;
        _saveXMLRunnable = saveXMLRunnable;
    }

    public BaseMainNode getBaseMainNode() {
        return _node;
    }

    public byte[] getXmlContent() {
        return _xmlContent;
    }

    public Runnable getSaveXMLRunnable() {
        return _saveXMLRunnable;
    }
}
