/*
 * Base listener that revalidates a Text on every edit. modifyText reads the current text and asks
 * the subclass isValid, then shows or hides the error decoration. It then calls onInvalid or
 * onValid, and finally onModify with the same value, always in that order.
 */
package org.talend.transform.components.spark.common.view.utils;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public abstract class ModifyControlListener implements ModifyListener {

	ControlDecoration _decorator;
	Text _text;

	public ModifyControlListener(Text t) {
		_text = t;
	}

	/**
	 * Only this constructor creates the decoration, an error icon at the top left of the field;
	 * with the one-argument form no icon is ever shown.
	 */
	public ModifyControlListener(Text t, String descriptionError) {
		this(t);

		_decorator = new ControlDecoration(_text, SWT.TOP | SWT.LEFT);
		_decorator.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		_decorator.setDescriptionText(descriptionError);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText(ModifyEvent e) {		
		String newValue = _text.getText();
		
		boolean isValid = isValid(newValue);		
		
		setDecoratorVisible(isValid);
		
		if (!isValid)
			onInvalid();
		else
			onValid();
			
		onModify(newValue);
	}
	
	private void setDecoratorVisible(boolean isValid) {
		
		if(_decorator == null)
			return;
		
		// True means the value is valid, so the icon is hidden; an invalid value shows the icon
		// together with its hover text.
		if(isValid)
			_decorator.hide();
		else {
			_decorator.show();
			_decorator.showHoverText(_decorator.getDescriptionText()); //you must show it yourself, looks like it does not work otherwise
		}
	}

	protected abstract void onModify(String newValue);

	protected abstract  boolean isValid(String newValue);

	protected abstract void onInvalid();

	protected abstract void onValid();
}
