// Stand-in for the host studio's CommandStackEventListener (org.eclipse.gef.commands).
package org.eclipse.gef.commands;

public interface CommandStackEventListener {
}
