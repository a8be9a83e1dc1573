/*
 * Offers a read-only combo that picks how output is represented, CSV or Map. Entries in
 * OUTPUT_REPS are in OutputRep id order, so a combo selection index maps to an enum through
 * getRep, and an enum maps back to an index through id(). The chosen value is kept in outputRep
 * for getOutputRep, and reset returns it to CSV.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class OutputRepContributionItem extends ControlContribution {

    public static final String ID = "org.talend.transform.flattener.editor.multioutput.OutputRepContributionItem";

    /**
     * Each id doubles as a combo index, so ids must run 0, 1, … in the same order as OUTPUT_REPS.
     */
    public static enum OutputRep {

        CSV(0, "CSV"), MAP(1, "Map");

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
         * Scans values() in turn. An id with no match, such as -1 when the combo has no selection,
         * yields null.
         */
        public static OutputRep getRep(int id) {
            for (OutputRep rep : values()) {
                if (rep.id() == id) {
                    return rep;
                }
            }

            return null;
        }
    }

    /**
     * Built from value() in id order: "CSV" sits at index 0 and "Map" at index 1.
     */
    private static final String[] OUTPUT_REPS = { OutputRep.CSV.value(), OutputRep.MAP.value() };

    public static final OutputRep DEFAULT_REP = OutputRep.CSV;

    private OutputRep outputRep = DEFAULT_REP;

    private Combo combo;

    public OutputRepContributionItem() {
        super(ID);
    }

    @Override
    protected Control createControl(Composite parent) {
        combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
        combo.setItems(OUTPUT_REPS);
        combo.select(outputRep.id());
        combo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                outputRep = OutputRep.getRep(combo.getSelectionIndex());
            }

        });

        return combo;
    }

    /**
     * Works only after createControl, once combo exists.
     */
    public void reset() {
        outputRep = DEFAULT_REP;
        combo.select(outputRep.id());
    }

    public OutputRep getOutputRep() {
        return outputRep;
    }

}
