// Stand-in for the host studio's MavenPlugin (org.eclipse.m2e.core).
package org.eclipse.m2e.core;

public class MavenPlugin {
}
