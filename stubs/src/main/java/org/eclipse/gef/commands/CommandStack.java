// Stand-in for the host studio's CommandStack (org.eclipse.gef.commands).
package org.eclipse.gef.commands;

public class CommandStack {
}
