package org.talend.transform.common.ui.dev;

import org.eclipse.core.expressions.PropertyTester;

/**
 *
 * describe the current tdm dev activity property tester.
 *
 *
 */
public class TransformDevActivityPropertyTester extends PropertyTester {

    /** The name of the system property indicating that developer mode is enabled. */
    private static final String TDM_DEV_ACTIVITY_ENABLED_SYSTEM_PROPERTY = "org.talend.transform.common.ui.dev.enabled";//$NON-NLS-1$

    /** The name of the property to evaluate. */
    private static final String PROPERTY = "enabled";//$NON-NLS-1$

    /* @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object) */
    @Override
    public boolean test( Object receiver, String property, Object[] args, Object expectedValue ) {
        // Only the "enabled" property is answered. Any other property name evaluates to false, and
        // expectedValue and args are not consulted.
        if( PROPERTY.equals( property ) ) {
            return isTDMDevActivityEnabled();
        }
        return false;
    }

    /** @return <code>true</code> if the tdm activity is enabled, <code>false</code> otherwise. */
    public static boolean isTDMDevActivityEnabled() {
        final String stringValue = System.getProperty( TDM_DEV_ACTIVITY_ENABLED_SYSTEM_PROPERTY );
        // An unset property means disabled. Any value other than "true" (in any letter case) also
        // means disabled, because parseBoolean returns false for it.
        return (stringValue != null ? Boolean.parseBoolean( stringValue ) : false);
    }
}
