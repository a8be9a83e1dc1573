/*
 * Base composite for editing an IConfiguration and telling registered JFace property listeners
 * about changes. The constructor stores the configuration before calling the subclass's
 * createContents, so config is usable there, while subclass field initializers run only after that
 * call returns. Subclasses report validity through getStatus and call notify or notifyUpdate after
 * an edit, letting a listening page recompute its state.
 */
package org.talend.transform.components.spark.common.view.signature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.utils.UIConfig;

public abstract class AbstractSignatureComposite extends Composite {

	protected IConfiguration config;
	/**
	 * This is a plain list: adding the same listener twice makes it receive each event twice, and
	 * remove drops only one entry.
	 */
	private List<IPropertyChangeListener> listeners = new ArrayList<IPropertyChangeListener>();

	public AbstractSignatureComposite(Composite parent, int style, IConfiguration pConfig, UIConfig uiConfig) {
		super(parent, style);
		this.config = pConfig;
		createContents(uiConfig);
	}

	/**
	 * This method should be called by constructor
	 */
	protected abstract void createContents(UIConfig uiConfig);

	/**
	 * Returns the validation status of the signature.
	 */
	public abstract IStatus getStatus();

	public abstract void postLoadInitialization();

	public void addPropertyChangeListener(IPropertyChangeListener lsnr) {
		listeners.add(lsnr);
	}

	public void removePropertyChangeListener(IPropertyChangeListener lsnr) {
		listeners.remove(lsnr);
	}

	public void notify(final PropertyChangeEvent evt) {
		for (final IPropertyChangeListener lsnr : listeners) {
			// Each listener runs inside SafeRunnable, so an exception from one listener is handled
			// there and the remaining listeners still receive the event.
			SafeRunnable.run(new SafeRunnable() {

				public void run() {
					lsnr.propertyChange(evt);
				}

			});
		}
	}

	public void notifyUpdate() {
		// Uses the configuration as both old and new value, signalling only that something in it
		// changed.
		final PropertyChangeEvent evt = new PropertyChangeEvent(this, "config", //$NON-NLS-1$
				config,
				config);
		for (final IPropertyChangeListener lsnr : listeners) {
			SafeRunnable.run(new SafeRunnable() {

				public void run() {
					lsnr.propertyChange(evt);
				}

			});
		}
	}

}
