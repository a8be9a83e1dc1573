/*
 * Chooses how input is cut into records by mapping the configuration's input representation,
 * compared case-insensitively, to a SplitType. For cobol and for positional or binary flat
 * structures, a private size check decides between fixed-size and signature splitting, and it
 * prefers explicit min and max sizes over the structure's own layout.
 */
package org.talend.transform.components.spark.common.control;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SplitType;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;

public class ModelConvertControl {

	
	public static SplitType matchStructToSplitType(StructNode node, IConfiguration config){
		String inputRep = config.getInputRep();
		// Without an input representation no split type is chosen, so callers get null.
		if (inputRep==null)return null;
		if ("idocs".equalsIgnoreCase(inputRep)) {
			return SplitType.START_WITH;
		} else if("edi".equalsIgnoreCase(inputRep)){
			return SplitType.START_WITH;
		} else if("hl7v2".equalsIgnoreCase(inputRep)){
			return SplitType.START_WITH;
		} else if ("xml".equalsIgnoreCase(inputRep)){ 
			return SplitType.SEP_STARTWITH;
		} else if("json".equalsIgnoreCase(inputRep)){
			return SplitType.SEP_STARTWITH;
		} else if("cobol".equalsIgnoreCase(inputRep)){
			return  isFixedSize(node, config) ? SplitType.FIXED_SIZE : SplitType.SIGNATURE;
		} else if("flat".equalsIgnoreCase(inputRep)){
			// Positional or binary flat data is handled like cobol; other flat data is split by
			// separator or start-with.
			if(FieldUtil.isPositional(node)||FieldUtil.isBinaryPhysicalEncoding(node)){
				return isFixedSize(node, config) ? SplitType.FIXED_SIZE : SplitType.SIGNATURE;
			}
			else{
				return SplitType.SEP_STARTWITH;
			}
		} else{
			// Any unrecognised representation falls back to signature matching.
			return SplitType.SIGNATURE;
		}
	}
	
	private static boolean isFixedSize(StructNode node, IConfiguration config){
		String minSize = config.getMinSize();
		// Explicit sizes win and are compared as strings: min "80" with max "80" is fixed, but
		// "80" with "080" is not; with no min size the structure decides.
		return minSize!=null && !minSize.isEmpty()? minSize.equals(config.getMaxSize()): FieldUtil.isFixedSize(node);
	}

}
