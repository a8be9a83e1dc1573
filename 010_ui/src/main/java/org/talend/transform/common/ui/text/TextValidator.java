/*
 * Validates a single-line Text as it is typed and commits or rolls back its value on Enter or
 * focus loss. Every listener does nothing until setActive(true), which also takes the first
 * snapshot of the accepted value; gaining focus refreshes that snapshot. Each modification shows
 * or hides an error decoration carrying the IInputValidator message. On commit, a valid and
 * changed value is passed trimmed to the IValueChangeListener and becomes the new snapshot; any
 * other value restores the snapshot. dispose removes the three listeners.
 */
package org.talend.transform.common.ui.text;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;

/**
 * Manages the validation of a String represented as a single line Text.
 */
public class TextValidator implements ModifyListener, KeyListener,
		FocusListener {

	private Text text;

	private ControlDecoration deco;

	private IInputValidator validator;

	private IValueChangeListener valueChangeListener;

	private Image errorImg;

	/** contains the last validated, but not yet commited value */
	private String validValue;

	private boolean active;

	/**
	 * Set only while the change listener runs, so a focus loss that the listener causes does not
	 * commit a second time.
	 */
	private boolean changeInProgress;

	/**
	 * Creates a validator for a input text control
	 * 
	 * @param control
	 * @param position : the decoration position
	 * @param validator
	 * @param valueChangeListener
	 * @param errorImg
	 */
	public TextValidator(Text control, int position,
			IInputValidator validator, IValueChangeListener valueChangeListener,
			Image errorImg) {
		text = control;
		this.validator = validator;
		this.valueChangeListener = valueChangeListener;

		deco = new ControlDecoration(control, position,
				control.getParent());
		deco.setMarginWidth(2);
		this.errorImg = errorImg;

		control.addModifyListener(this);
		control.addFocusListener(this);
		control.addKeyListener(this);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			deco.hide();
		} else {
			this.validValue = getCurrentValue();
		}
	}

	protected void validate() {
		String value = text.getText();
		String errorMsg = validator.isValid(value);

		if (errorMsg == null) {
			deco.hide();
		} else {
			deco.show();
			deco.setImage(errorImg);
			deco.setDescriptionText(errorMsg);
		}
	}

	protected boolean isValid() {
		String value = text.getText();
		if (validator.isValid(value) == null) {
			return true;
		}

		return false;
	}

	protected String getCurrentValue() {
		return text.getText();
	}

	protected void reset() {
		text.setText(validValue);
		deco.hide();
	}

	// listeners

	public void focusGained(FocusEvent e) {
		if (!isActive()) {
			return;
		}
		this.validValue = getCurrentValue();
	}

	public void focusLost(FocusEvent e) {
		if (!isActive()) {
			return;
		}

		if (!changeInProgress) {
			applyChangeOrReset();
		}
	}

	/** verifies if the value has changed. If so, validate it and trigger the {@link IValueChangeListener} */
	protected void applyChangeOrReset() {
		String currentValue = getCurrentValue();
		// Whitespace at the ends is ignored: with a snapshot of "ab", a text of " ab " counts as
		// unchanged and is reset to "ab". The snapshot must already have been taken, by
		// setActive(true) or by gaining focus, before this runs.
		if (isValid() && !validValue.trim().equals(currentValue.trim())) {
			changeInProgress = true;
			try {
				valueChangeListener.onValueChange(validValue.trim(), currentValue.trim());
				validValue = currentValue.trim();
			} finally {
				// Cleared in finally so that a listener that throws does not leave later
				// focus-loss commits blocked.
				changeInProgress = false;
			}
		} else {
			// else reset and restore the previous value
			reset();
		}
	}

	public void keyPressed(KeyEvent e) {
		if (!isActive()) {
			return;
		}

		// Only Enter commits here; other keys are handled by the live validation in modifyText.
		if (e.character == SWT.CR) {
			applyChangeOrReset();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void modifyText(ModifyEvent e) {
		if (!isActive()) {
			return;
		}
		
		validate();
	}

	public void dispose() {
		text.removeModifyListener(this);
		text.removeFocusListener(this);
		text.removeKeyListener(this);
	}
}
