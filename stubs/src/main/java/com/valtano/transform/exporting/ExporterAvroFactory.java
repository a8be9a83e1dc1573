// Stand-in for the host's structure exporters: makes the Avro exporter of a representation
package com.valtano.transform.exporting;

import com.valtano.transform.runtime.rep.RepRuntime;

public class ExporterAvroFactory {

    public static ExporterAvro create(RepRuntime repRuntime) {
        return new ExporterAvro(repRuntime);
    }
}
