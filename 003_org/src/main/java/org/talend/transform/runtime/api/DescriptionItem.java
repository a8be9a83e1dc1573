package org.talend.transform.runtime.api;

// This interface defines a generic object which decsribes an error scenario
// that occured during the run of a map. It may be for static error during 
// map setup or for a particular data record position.
public interface DescriptionItem {
	// These reason constants define the type of reason that is occuring
	// and which object type will be returned by getDescription
    int REASON_NONE = 0;
    int REASON_VALIDATION_DESC = 1; // String
    
    /**
     * Codes 20 to 24 all return an ElementPositionReference from getDescription, so the reason
     * code alone tells which aspect of the element failed.
     */
    int REASON_EDI_ELEMENT_REFERENCE     = 20; // EdiTransformSupport.ElementPositionReference
    int REASON_EDI_ELEMENT_POSITION      = 21; // EdiTransformSupport.ElementPositionReference
    int REASON_EDI_ELEMENT_TYPE          = 22; // EdiTransformSupport.ElementPositionReference

    int REASON_EDI_ELEMENT_POSITION_COMPOSITE = 23; // EdiTransformSupport.ElementPositionReference
    int REASON_EDI_ELEMENT_POSITION_REPEAT    = 24; // EdiTransformSupport.ElementPositionReference

    /**
     * Codes up to 100 are public; private codes start above it so they never collide with these.
     */
    int REASON_LAST_PUBLIC	                 	= 100;	// start next for private codes

    public String getName();
    public Object getDescription();
    public int getReason();
    public String getReasonName();
    public int getPriority();
}
