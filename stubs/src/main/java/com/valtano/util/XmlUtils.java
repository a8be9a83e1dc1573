// Stand-in for the host's utilities: XML helpers
package com.valtano.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XmlUtils {

    public static final Attributes EMPTY_ATTR = new AttributesImpl();
}
