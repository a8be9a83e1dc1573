// Stand-in for GEF's CommandStackEventListener (org.eclipse.gef.commands), which no registry serves.
package org.eclipse.gef.commands;

public interface CommandStackEventListener {

    void stackChanged(CommandStackEvent event);
}
