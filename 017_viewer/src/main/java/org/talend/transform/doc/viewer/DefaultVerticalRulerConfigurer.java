/*
 * Adds or removes a line number column on a CompositeRuler according to a show flag. configure
 * stores the ruler and setShowLineNumbers changes the flag, and both then call updateRuler, which
 * compares the flag with whether the column is currently among the ruler's decorators. Because
 * updateRuler reads the ruler, configure must run before setShowLineNumbers. The column is built
 * lazily with a gray foreground, and the same instance is reused for every later add and remove.
 */
package org.talend.transform.doc.viewer;

import java.util.Iterator;

import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class DefaultVerticalRulerConfigurer implements VerticalRulerConfigurer {

    private boolean showLineNumbers;

    private CompositeRuler ruler;

    /**
     * Created on first need by getLineNumberRulerColumn and null until the column has been shown
     * once.
     */
    private LineNumberRulerColumn lineNumberRulerColumn;

    public DefaultVerticalRulerConfigurer(boolean show) {
        showLineNumbers = show;
    }

    protected CompositeRuler getRuler() {
        return ruler;
    }

    public boolean isShowLineNumbers() {
        return showLineNumbers;
    }

    protected boolean hasLineNumberRulerColumn() {
        if (lineNumberRulerColumn != null) {
            return true;
        }
        return false;
    }

    public void setShowLineNumbers(boolean show) {
        showLineNumbers = show;

        updateRuler();
    }

    @Override
    public void configure(CompositeRuler ruler) {
        this.ruler = ruler;

        updateRuler();
    }

    protected LineNumberRulerColumn getLineNumberRulerColumn() {
        if (this.lineNumberRulerColumn == null) {
            lineNumberRulerColumn = new LineNumberRulerColumn();

            applyForegroundColor(lineNumberRulerColumn);
            applyBackgroundColor(lineNumberRulerColumn);
        }
        return lineNumberRulerColumn;
    }

    protected void applyForegroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
        lineNumberRulerColumn.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    }

    /**
     * Empty hook, so the column keeps its default background unless a subclass sets one.
     */
    protected void applyBackgroundColor(LineNumberRulerColumn lineNumberRulerColumn) {
    }

    /**
     * Changes the ruler only when the flag and the current state differ, so repeated calls with
     * the same flag neither add a second column nor remove one twice; index 0 puts the column
     * first among the decorators.
     */
    protected void updateRuler() {
        boolean shown = isLineNumberRulerColumnShown();
        if (showLineNumbers) {
            if (!shown) {
                ruler.addDecorator(0, getLineNumberRulerColumn());
            }
        } else if (shown) {
            ruler.removeDecorator(lineNumberRulerColumn);
        }
    }

    /**
     * Checks by identity against this configurer's own column; a column that was never created
     * cannot be shown, so the ruler is not scanned in that case.
     */
    private boolean isLineNumberRulerColumnShown() {
        if (lineNumberRulerColumn == null) {
            return false;
        }
        Iterator<?> it = ruler.getDecoratorIterator();
        while (it.hasNext()) {
            if (it.next() == lineNumberRulerColumn) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
    }

}
