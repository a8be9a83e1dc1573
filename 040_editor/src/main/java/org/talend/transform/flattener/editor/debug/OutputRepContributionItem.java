/*
 * Puts a read-only SWT combo into a tool bar that lists the output representations CSV and Map,
 * and tracks the chosen one, which is CSV by default. Each constant's id is also its position in
 * the combo, so a selection index maps back to a constant through getRep, and reset selects the
 * default again.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class OutputRepContributionItem extends ControlContribution {

	public static final String ID = "org.talend.transform.flattener.editor.multioutput.OutputRepContributionItem"; //$NON-NLS-1$

	/**
	 * Ids serve as combo indexes, so they must stay 0, 1, ... in the same order as OUTPUT_REPS.
	 */
	public enum OutputRep {
		CSV(0, "CSV"), 
		MAP(1, "Map"); //$NON-NLS-1$

		private int id;
		private String value;

		private OutputRep(int id, String value) {
			this.id = id;
			this.value = value;
		}

		public int id() {
			return id;
		}

		public String value() {
			return value;
		}
		
		/**
		 * Searches the constants one by one and returns null when no id matches, for example for
		 * -1.
		 */
		public static OutputRep getRep(int id) {
			for (OutputRep rep : OutputRep.values()) {
				if (rep.id() == id) {
					return rep;
				}
			}
			return null;
		}

	}
	
	/**
	 * Labels are listed in id order, so index 0 is CSV and index 1 is Map, which matches how
	 * select and getRep use the ids.
	 */
	private static final String[] OUTPUT_REPS = { OutputRep.CSV.value(), OutputRep.MAP.value() };
	
	public static final OutputRep DEFAULT_REP = OutputRep.CSV;	

	private OutputRep outputRep = DEFAULT_REP;

	private Combo combo;

	public OutputRepContributionItem() {
		super(ID);
	}
	
	protected Control createControl(Composite parent) {
		combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setItems(OUTPUT_REPS);
		combo.select(outputRep.id());
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				outputRep = OutputRep.getRep(combo.getSelectionIndex());
			}
		});
		return combo;
	}	

	/**
	 * Selects on the combo, so createControl must have run first.
	 */
	public void reset() {
		outputRep = DEFAULT_REP;
		combo.select(outputRep.id());
	}

	public OutputRep getOutputRep() {
		return outputRep;
	}

}
