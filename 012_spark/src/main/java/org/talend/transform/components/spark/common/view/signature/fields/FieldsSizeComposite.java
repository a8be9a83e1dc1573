/*
 * Edits the minimum and maximum record size in bytes for a fields signature, plus a maximum block
 * size for VARIABLE_BLOCKED signatures. Each text edit writes the trimmed value straight into the
 * shared IConfiguration and may switch the signature type between FIELDS and FIXED_LENGTH. When
 * the value or its validity changed, it fires a PropertyChangeEvent to listeners. getStatus
 * re-validates from the text widgets, and postLoadInitialization fills the widgets from the
 * configuration. Because SWT fires modify events on setText, loading also runs the edit handlers.
 * forceFocus moves focus to the first empty size field.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.signature.SignatureType;

/**
 * Parameters composite for fields signature. User can specify min number of bytes and max number of bytes. Max block size is
 * required only for variable blocked record format.
 */
public class FieldsSizeComposite extends AbstractSignatureComposite {

    private Text minText;
    private Text maxText;
    /**
     * Wraps the block size row so postLoadInitialization can show or hide the whole row at once.
     */
    private Composite maxBlkSizeGroup;
    private Text maxBlkSizeText;

    public FieldsSizeComposite(Composite parent, int style, IConfiguration config, UIConfig uiConfig) {
        super(parent, style, config, uiConfig);
    }

    @Override
    protected void createContents(UIConfig uiConfig) {

        // Each row adds three controls (a label, a text of fixed width 100 and a unit label), so
        // the rows line up in three columns.
        SWTUtils.setMarginGridLayout(this, 3, 5).verticalSpacing = 10;
       
        createMinSizeContent(uiConfig);
        createMaxSizeContent(uiConfig);
        createMaxBlkSizeContent(uiConfig);

    }

    private void createMinSizeContent(UIConfig uiConfig) {
        Label minLabel = new Label(this, SWT.NONE);
        minLabel.setText(Messages.FieldsSizeComposite_minLbl);
        SWTUtils.setFixedWidthLayoutData(minLabel, uiConfig.getLeftLabelWidth());
        minText = new Text(this, SWT.BORDER);
        SWTUtils.setFixedWidthLayoutData(minText, 100);
        minText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleMinTxtEvent(minText.getText().trim());
            }
        });
        Label minBytesLabel = new Label(this, SWT.NONE);
        minBytesLabel.setText(Messages.FieldsSizeComposite_minBLbl);
        minBytesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    private void createMaxSizeContent(UIConfig uiConfig) {
        Label maxLabel = new Label(this, SWT.NONE);
        maxLabel.setText(Messages.FieldsSizeComposite_maxLbl);
        SWTUtils.setFixedWidthLayoutData(maxLabel, uiConfig.getLeftLabelWidth());
        maxText = new Text(this, SWT.BORDER);
        SWTUtils.setFixedWidthLayoutData(maxText, 100);
        maxText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleMaxTxtEvent(maxText.getText().trim());
            }
        });
        Label maxBytesLabel = new Label(this, SWT.NONE);
        maxBytesLabel.setText(Messages.FieldsSizeComposite_maxBLbl);
        maxBytesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // The explanatory tooltip is set on focus gain and then stays; losing focus does nothing.
        maxText.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {

            }

            @Override
            public void focusGained(FocusEvent e) {
                maxText.setToolTipText(Messages.FieldsSizeComposite_maxMsg);
            }
        });
    }

    private void createMaxBlkSizeContent(UIConfig uiConfig) {
        maxBlkSizeGroup = new Composite(this, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        // Spans all three columns of the outer grid and lays out its own three-control row inside.
        gridData.horizontalSpan = 3;
        maxBlkSizeGroup.setLayoutData(gridData);
        SWTUtils.setMarginGridLayout(maxBlkSizeGroup, 3, 0).verticalSpacing = 10;
        Label maxBlkSizeLabel = new Label(maxBlkSizeGroup, SWT.NONE);
        maxBlkSizeLabel.setText(Messages.FieldsSizeComposite_maxBlkSizebl);
        SWTUtils.setFixedWidthLayoutData(maxBlkSizeLabel, uiConfig.getLeftLabelWidth());
        maxBlkSizeText = new Text(maxBlkSizeGroup, SWT.BORDER);
        SWTUtils.setFixedWidthLayoutData(maxBlkSizeText, 100);
        maxBlkSizeText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleMaxBlkSizeEvent(maxBlkSizeText.getText().trim());
            }
        });
        Label maxBlkSizeBytesLabel = new Label(maxBlkSizeGroup, SWT.NONE);
        maxBlkSizeBytesLabel.setText(Messages.FieldsSizeComposite_maxBLbl);
        maxBlkSizeBytesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    }

    protected void handleMinTxtEvent(String newValue) {

        // Old value and validity are read before the setter, so a change in either triggers one
        // notification, e.g. "abc" to "abd" (text differs) or a value becoming valid. Typing "80 "
        // when "80" is stored does not notify, because the text is trimmed.
        String oldValue = config.getMinSize();
        boolean oldValidStatus = config.isMinSizeValid();
        config.setMinSize(newValue);
        boolean newValidStatus = config.isMinSizeValid();
        // The signature type is updated before notifying, so listeners see a type that matches the
        // new sizes.
        resetFixedLengthIfNeeded();
        if (!oldValue.equals(newValue) || oldValidStatus != newValidStatus) {
            notify(new PropertyChangeEvent(this, "config_minsize", config, config));
        }

    }

    protected void handleMaxTxtEvent(String newValue) {
        String oldValue = config.getMaxSize();
        boolean oldValidStatus = config.isMaxSizeValid();
        config.setMaxSize(newValue);
        boolean newValidStatus = config.isMaxSizeValid();
        resetFixedLengthIfNeeded();
        if (!oldValue.equals(newValue) || oldValidStatus != newValidStatus) {
            notify(new PropertyChangeEvent(this, "config_maxsize", config, config));
        }
    }

    private void handleMaxBlkSizeEvent(String newValue) {
        String oldValue = config.getMaxBlkSize();
        boolean oldValidStatus = config.isMaxBlkSizeValid();
        config.setMaxBlkSize(newValue);
        boolean newValidStatus = config.isMaxBlkSizeValid();
        // Block size edits never change the signature type.
        if (!newValue.equals(oldValue) || oldValidStatus != newValidStatus) {
            notify(new PropertyChangeEvent(this, "config_maxblksize", config, config));
        }
    }

    /**
     * Leaves VARIABLE_BLOCKED untouched. Otherwise equal valid sizes, e.g. min 80 and max 80, mean
     * FIXED_LENGTH; anything else, such as 80 and 120 or an invalid value, means FIELDS.
     */
    private void resetFixedLengthIfNeeded() {
        // no need to change if variable blocked
        if (requireMaxBlkSize()) {
            return;
        }
        // reset signature type according to min/max values
        if (config.isMinSizeValid() && config.isMaxSizeValid() && config.getMaxSizeAsInt() == config.getMinSizeAsInt()) {
            config.setSignatureType(SignatureType.FIXED_LENGTH);
        } else {
            config.setSignatureType(SignatureType.FIELDS);
        }
    }

    @Override
    public IStatus getStatus() {
        List<IStatus> status = new ArrayList<IStatus>();
        // Validation reads the widgets, not the configuration. Both size errors are gathered
        // before returning so the user sees them together.
        String min = minText.getText().trim();
        if (min.isEmpty() || !SignatureUtil.isValidSize(min)) {
            status.add(
                    new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsSizeComposite_err_min)); //$NON-NLS-1$
        }
        String max = maxText.getText().trim();
        if (max.isEmpty() || !SignatureUtil.isValidSize(max)) {
            status.add(
                    new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsSizeComposite_err_max)); //$NON-NLS-1$
        }

        if (status.size() > 0) {
            return new MultiStatus("org.talend.transform.components.spark", IStatus.ERROR,
                    status.toArray(new IStatus[status.size()]), Messages.FieldsSizeComposite_sizeErr, null);
        }
        // Reached only when both sizes passed isValidSize; e.g. min 100 and max 50 give the
        // max-less-than-min error.
        if (Integer.valueOf(max).compareTo(Integer.valueOf(min)) < 0) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                    Messages.FieldsSizeComposite_maxLessThanMin_err); //$NON-NLS-1$
        }

        if (requireMaxBlkSize()) {
            String maxBlkSize = maxBlkSizeText.getText().trim();
            // The block size must be at least the minimum record size, e.g. min 100 with block
            // size 80 fails; it is not compared with the maximum.
            if (maxBlkSize.isEmpty() || !SignatureUtil.isValidSize(maxBlkSize)
                    || Integer.valueOf(maxBlkSize).compareTo(Integer.valueOf(min)) < 0) {
                return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                        Messages.FieldsSizeComposite_maxBlkSizeErr); //$NON-NLS-1$
            }
        }

        return Status.OK_STATUS;
    }

    @Override
    public void postLoadInitialization() {

        String min = config.getMinSize();
        String max = config.getMaxSize();
        // If either size is missing, defaults are applied before the widgets are filled.
        if (max == null || max.isEmpty() || min == null || min.isEmpty()) {
            config.setDefaultSizes();
        }
        // setText fires the modify listeners, which write the values back into the configuration
        // and may reset the signature type.
        minText.setText(config.getMinSize());
        maxText.setText(config.getMaxSize());

        // The handlers above skip the type reset for VARIABLE_BLOCKED, so this check still sees
        // the loaded type.
        if (requireMaxBlkSize()) {
            String maxBlkSize = config.getMaxBlkSize();
            if (maxBlkSize != null) {
                maxBlkSizeText.setText(maxBlkSize);
            }
            maxBlkSizeGroup.setVisible(true);
        } else {
            maxBlkSizeGroup.setVisible(false);
        }
    }

    @Override
    public boolean forceFocus() {
        // Returns true only when an empty field accepted focus, checking min, then max, then block
        // size if required. False tells the page that nothing needed focus.
        if (minText.getText().isEmpty()) {
            return minText.setFocus();
        } else if (maxText.getText().isEmpty()) {
            return maxText.setFocus();
        } else if (requireMaxBlkSize() && maxBlkSizeText.getText().isEmpty()) {
            return maxBlkSizeText.setFocus();
        }
        return false;
    }

    private boolean requireMaxBlkSize() {
        if (config.getSignatureType() == SignatureType.VARIABLE_BLOCKED) {
            return true;
        }
        return false;
    }
}
