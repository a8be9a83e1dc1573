// Stand-in for the host's file-type handler extension point: a handler that the studio registers in place of the default one
package com.valtano.base.file;

public interface ExtendedCustomFileHandler extends TransformFileHandler {
}
