// Stand-in for the host studio's CommandStackEvent (org.eclipse.gef.commands).
package org.eclipse.gef.commands;

public class CommandStackEvent {
}
