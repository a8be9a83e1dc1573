/*
 * Converts between a structure's rep nodes, their runtime names and the Representation enum in
 * both directions. Lookups go first to the StructNode itself, by rep name or by rep type number,
 * and otherwise to the editor runtime's node type manager. Two switches hold the same pairing of
 * type numbers and Representation values, one for each direction, so a change to one must be
 * copied to the other.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.exporting.ExporterAvroBase;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class RepresentationUtils {

    // Finds the representation of the named rep of the structure
    public static Representation getRepresentation(StructNode structNode, String repRuntimeName) {

        if (structNode == null || repRuntimeName == null) {

            return null;
        }

        // An exact rep name on the structure wins, so the representation comes from that rep's
        // runtime rather than from its type.
        RepNode repNode = structNode.getRepByName( repRuntimeName);

        if (repNode != null) {

            return getRepresentation(repNode);
        }

        // Cant find the exact representation, go to the typemanager
        // for the representations corresponding to the rep type
        Representation[] representations = getCorrespondingRepresentations(repRuntimeName);

        // The reverse mapping can yield several values: type 171 gives EDIFACT and X12, so a rep
        // name that only resolves to that type returns EDIFACT.
        if (representations != null && representations.length > 0) {

            // Return the first one
            return representations[0];
        }

        return null;
    }

    /**
     * Delegates to the Avro exporter, which reads the representation from the rep's runtime.
     */
    public static Representation getRepresentation(RepNode repNode) {

        RepRuntime repRuntime = repNode.getRepRuntime();
        return ExporterAvroBase.getRepresentation(repRuntime);
    }

    public static Representation getDefaultRepresentation(StructNode structNode) {

        RepNode repNode = structNode.getDefaultRep();
        // A structure with no default rep gives null rather than a guessed representation.
        if (repNode == null) {

            return null;
        }

        return getRepresentation(repNode);
    }

    // Maps a representation to its rep node type number, falling back to the Avro type
    private static int getRepNodeTypeNumber(Representation rep) {

        if (rep == null) {

            return 179;

        }

        // EDIFACT and X12 share one type number, so the reverse lookup cannot tell them apart.
        switch (rep) {

        case AVRO:

            return 179;

        case CSV:

            return 183;

        case COBOL:

            return 180;

        case EDIFACT:
        case X12:

            return 171;

        case FLAT:

            return 173;

        case HL7V2:

            return 182;

        case JSON:

            return 177;

        case SAP_IDOC:

            return 181;

        case XML:

            return 172;

        }

        return 179;

    }

    public static RepNode getRepNode(StructNode structNode, Representation rep) {

        // A null rep gives 179, which the reverse switch maps back to AVRO.
        int repNodeTypeNumber = getRepNodeTypeNumber(rep);

        // No structure chosen yet (a new tHConvertFile): no rep
        return structNode == null ? null : structNode.getRepByType(repNodeTypeNumber);
    }

    /**
     * Returns the rep's own name when the structure has one of the matching type; otherwise it
     * returns the name of the type itself.
     */
    public static String getRepRuntimeName(StructNode structNode, Representation rep) {

        RepNode repNode = getRepNode(structNode, rep);
        if (repNode != null) {

            return repNode.getName();
        }

        // No such rep on the structure, take the name of the type from the type manager
        int repNodeTypeNumber = getRepNodeTypeNumber(rep);
        // With no matching rep on the structure, the type manager's type name is used, so the
        // result is never tied to a particular rep.
        BaseTypeNode rtnTypeNode = EditorApi.getEditorApi().getRuntime().getNodeTypeManager().getType(
        	    repNodeTypeNumber);

        return rtnTypeNode.getName();
    }

    private static Representation[] getCorrespondingRepresentations(String repRuntimeName) {

        BaseTypeNode rtnTypeNode = EditorApi.getEditorApi().getRuntime().getNodeTypeManager().getNodeTypeForRepType(
        		repRuntimeName);

        // No rep type of that name (none chosen yet: "")
        return rtnTypeNode == null ? null : getCorrespondingRepresentations(rtnTypeNode);
    }

    public static Representation[] getCorrespondingRepresentations(BaseTypeNode rtnTypeNode) {

        // Inverse of getRepNodeTypeNumber; type 171 is the only case that returns two values.
        switch (rtnTypeNode.getTypeNumber()) {

        case 179:

            return new Representation[] { Representation.AVRO };

        case 183:

            return new Representation[] { Representation.CSV };

        case 180:

            return new Representation[] { Representation.COBOL };

        case 171:

            return new Representation[] { Representation.EDIFACT, Representation.X12 };

        case 173:

            return new Representation[] { Representation.FLAT };

        case 182:

            return new Representation[] { Representation.HL7V2 };

        case 181:

            return new Representation[] { Representation.SAP_IDOC };

        case 177:

            return new Representation[] { Representation.JSON };

        case 172:

            return new Representation[] { Representation.XML };

        }

        // Any type number not in the switch gives null, which the name-based lookup above treats
        // as no representation.
        return null;
    }

}
