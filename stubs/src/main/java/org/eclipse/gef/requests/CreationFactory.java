// Stand-in for the host studio's CreationFactory (org.eclipse.gef.requests).
package org.eclipse.gef.requests;

public interface CreationFactory {
}
