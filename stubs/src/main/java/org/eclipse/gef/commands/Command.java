// Stand-in for the host studio's Command (org.eclipse.gef.commands).
package org.eclipse.gef.commands;

public abstract class Command {
}
