package org.talend.transform.runtime.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesApi 
{
    private static final String BUNDLE_NAME = "org.talend.transform.runtime.api.messagesapi";
    /**
     * Loaded once when the class initialises; a missing bundle makes that initialisation fail, so
     * every later use of the class fails too.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private MessagesApi()
    {
    }

    /**
     * Returns the message for the key, or !key! if the key is missing.
     */
    public static String getString( String key )
    {
        try {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch( MissingResourceException e ) {
            return '!' + key + '!';
        }
    }
}
