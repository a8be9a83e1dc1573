/*
 * Interface for adaptors that turn a message value into a Source for a map and write map output
 * back as a message. Reading is a single readMessage call. Writing is split into a start call that
 * returns a Result, a properties call, and a finish call that takes a Result and the message
 * anchor again.
 */
package org.talend.transform.runtime.api;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface MessageAdaptor
{
    /**
     * Values for the int type parameter of readMessage and writeMessageStart.
     */
    final public static int TYPE_CHARACTER = 1;
    final public static int TYPE_BINARY = 2;

    public Source readMessage( MapExecutionContext ectx,
                               Class classType,
                               int type,  //MessageAdaptor constant
                               Object messageValue,
                               Map<String, Object> adaptorProperties );

    public Result writeMessageStart( MapExecutionContext ectx,
                                     Class classType,
                                     int type,  //MessageAdaptor constant
                                     Object msgAnchor,
                                     boolean isFault,
                                     Map<String, Object> props );

    public void writeMessageProperties( MapExecutionContext ectx,
                                        Map<String, Object> props );

    public void writeMessageFinish( MapExecutionContext ectx,
                                    Result result,
                                    Object msgAnchor,
                                    Map<String, Object> props );
}
