// Stand-in for the host studio's MavenModelManager (org.eclipse.m2e.core.embedder).
package org.eclipse.m2e.core.embedder;

public class MavenModelManager {
}
