// Stand-in for the host's structure exporters: the representation of the runtime API that a host representation is
package com.valtano.transform.exporting;

import org.talend.transform.schema.SchemaExternalConstants.Representation;

import com.valtano.transform.runtime.rep.RepRuntime;

/**
 * Maps the representation type number of a runtime to a schema Representation, giving null for any
 * number not listed.
 */
public class ExporterAvroBase {

    public static Representation getRepresentation(RepRuntime repRuntime) {
        switch (repRuntime.getRepType().getTypeNumber()) {
        case 171:
            return Representation.EDIFACT;
        case 172:
            return Representation.XML;
        case 173:
            return Representation.TEXT_DELIMITED;
        case 177:
            return Representation.JSON;
        case 178:
            return Representation.MAP;
        case 179:
            return Representation.AVRO;
        case 180:
            return Representation.COBOL;
        case 181:
            return Representation.SAP_IDOC;
        case 182:
            return Representation.HL7V2;
        case 183:
            return Representation.CSV;
        default:
            return null;
        }
    }
}
