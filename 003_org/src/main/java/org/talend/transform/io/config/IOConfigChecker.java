/*
 * Checks an IO config and throws IOConfigException on failure: every element config key must be
 * among the registration stream keys, and the element config count must be within bounds.
 */
package org.talend.transform.io.config;

import java.util.Collection;

public class IOConfigChecker {

    public static void check(Collection<String> registrationStreamKeys, IOConfig ioProps) {
        for (CharSequence elemPropsKey : ioProps.getElementIOConfigs().keySet()) {
            if (!registrationStreamKeys.contains(elemPropsKey)) {
                throw new IOConfigException("Stream key " + elemPropsKey + " does not match an element IO Config");
            }
        }
    }
    
    public static void check(IOConfig ioProps) {
        // One or two element configs pass; zero, or three and more, throw.
        if (ioProps.getElementIOConfigs().size() == 0) {
            throw new IOConfigException("IO Config must contain an IO element Config");
        } else if (ioProps.getElementIOConfigs().size() > 1) {
            if (ioProps.getElementIOConfigs().size() != 2) {
                throw new IOConfigException("IO Config contain more than one IO element, but this is a single IO operation");
            } 
        } 
    }
    
}
