/*
 * Detects an xsi:nil attribute among SAX attributes by exact qualified-name match.
 */
package org.talend.transform.io.utils;

import org.xml.sax.Attributes;

public class AttributesUtils
{
    private static final String XSI_NIL_ATTRIBUTE = "xsi:nil";

    private AttributesUtils()
    {
    }

    public static boolean hasNilAttribute( Attributes attributes )
    {
        // Compares qualified names, so only the literal prefix xsi matches; an empty attribute set
        // gives false.
        for( int i = 0; i < attributes.getLength(); i++ )
            if( XSI_NIL_ATTRIBUTE.equals( attributes.getQName( i ) ) )
                return true;

        return false;
    }
}
