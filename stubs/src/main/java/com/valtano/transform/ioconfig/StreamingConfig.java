// Stand-in for the host's IO configuration exporters: whether the input and output of a map are streamed
package com.valtano.transform.ioconfig;

public class StreamingConfig {

    private boolean _streaming;

    public boolean isStreaming() {
        return _streaming;
    }

    public void setStreaming(boolean streaming) {
        _streaming = streaming;
    }
}
