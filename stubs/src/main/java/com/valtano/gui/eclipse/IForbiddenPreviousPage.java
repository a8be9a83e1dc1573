// Stand-in for the host's Eclipse GUI helpers: a wizard page that the user cannot go back from
package com.valtano.gui.eclipse;

public interface IForbiddenPreviousPage {
}
