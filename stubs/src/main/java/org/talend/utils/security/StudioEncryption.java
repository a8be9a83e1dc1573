// Stand-in for the host studio's StudioEncryption (org.talend.utils.security).
package org.talend.utils.security;

public class StudioEncryption {
}
