/*
 * Shows one named attribute of an input object as a label and a text field side by side.
 * createControl must run before setInput or refresh, because those write into the text widget it
 * creates. Each setInput or refresh asks the AttributeValueProvider for the current value and
 * shows it as a string.
 */
package org.talend.transform.dsql.map.editor.view.debug.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AttributeView<T> {

  private Composite composite;

  private Label label;

  private Text text;

  private T input;

  private AttributeValueProvider<T> attrValueProvider;

  private String name;

  public AttributeView(final String name, final AttributeValueProvider<T> attrProvider) {
    this.attrValueProvider = attrProvider;
    this.name = name;
  }

  /**
   * The default style is a bordered, read-only text field.
   */
  public void createControl(Composite parent) {
    createControl(parent, SWT.BORDER | SWT.READ_ONLY);
  }

  public void createControl(Composite parent, final int style) {
    // A two-column grid puts the "name:" label on the left and lets the text field take the
    // remaining width.
    this.composite = new Composite(parent, SWT.NULL);
    GridLayout gridLayout = new GridLayout(2, false);
    this.composite.setLayout(gridLayout);
    this.label = new Label(this.composite, SWT.NULL);
    this.label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    this.label.setText(this.name + ":");

    text = new Text(composite, style);
    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  public Control getControl() {
    return this.composite;
  }

  public void setInput(final T input) {
    this.input = input;
    refresh();
  }

  /**
   * A null input or a null value shows an empty string; any other value shows its toString, so an
   * Integer 42 appears as "42".
   */
  public void refresh() {
    Object value = this.input != null ? this.attrValueProvider.getAttributeValue(input) : null;
    String strVal = value != null ? value.toString() : "";
    this.text.setText(strVal);
  }

  /**
   * Does nothing; the widgets are children of the composite and are disposed along with their
   * parent.
   */
  public void dispose() {}
}
