// Stand-in for the host's IO configuration exporters: the IO configurations of the host's structures, which this stand-in does not make
package com.valtano.transform.ioconfig;

import java.io.IOException;

import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;

import com.valtano.transform.struct.StructNode;

public class StructIOConfigProvider {

    public static boolean canGenerateIOConfig(StructNode struct, String repName) throws IOException {
        return false;
    }

    public static IOConfig getIOConfig(StructNode struct, String repName, Direction direction) throws IOException {
        throw new IOException("The IO configuration of the structure " + struct.getName() + " is the host's");
    }
}
