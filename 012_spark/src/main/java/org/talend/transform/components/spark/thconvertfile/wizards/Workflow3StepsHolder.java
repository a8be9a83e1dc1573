/*
 * Builds the banner at the top of a three-step wizard. It shows three step captions, an image for
 * the current step and a separator. The constructor loads the three step images from PNG resources
 * stored beside this class. It keeps each image with a GC until dispose releases them. Callers
 * pick the image with setCurrentState before calling addCurrentPanel. The banner it returns reuses
 * the config image as its finish image.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.TDMWizardBanner;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.components.spark.Messages;

public class Workflow3StepsHolder implements IWizardImageHolder {

    /**
     * These names have no leading slash, so getResourceAsStream resolves them relative to this
     * class's package.
     */
    private static final String INPUT_STRUCTURE_IMAGE_3 = "input_3.png"; //$NON-NLS-1$

    private static final String CONFIG_IMAGE_3 = "config_3.png"; //$NON-NLS-1$

    private static final String OUTPUT_STRUCTURE_IMAGE_3 = "output_3.png"; //$NON-NLS-1$

    /**
     * getCurrentImage maps these values to images: 0 gives the input image, 1 the output image and
     * 2 the config image.
     */
    public static final int INPUT_STRUCTURE = 0;

    public static final int OUTPUT_STRUCTURE = 1;

    public static final int CONFIG_STRUCTURE = 2;

    /**
     * A new holder starts on the input step, so a banner built before any setCurrentState call
     * shows the input image.
     */
    private int currentState = INPUT_STRUCTURE;

    private Image input_img;

    /**
     * Each GC is kept in a field only so that dispose can release it together with its image.
     */
    private GC input_img_gc;

    private Image output_img;

    private GC output_img_gc;

    private Image configure_img;

    private GC configure_img_gc;

    public Workflow3StepsHolder() {
        loadImages();
    }

    private void loadImages() {
        InputStream is = Workflow3StepsHolder.class.getResourceAsStream(INPUT_STRUCTURE_IMAGE_3);
        // The Image reads the stream while it is being constructed, so the stream can be closed
        // straight afterwards.
        this.input_img = new Image(Display.getDefault(), is);
        closeStream(is);
        // The GC is opened on the loaded image and draws that image onto itself at the origin. It
        // stays open until dispose.
        this.input_img_gc = new GC(this.input_img);
        this.input_img_gc.drawImage(this.input_img, 0, 0);
        is = Workflow3StepsHolder.class.getResourceAsStream(OUTPUT_STRUCTURE_IMAGE_3);
        this.output_img = new Image(Display.getDefault(), is);
        closeStream(is);
        this.output_img_gc = new GC(this.output_img);
        this.output_img_gc.drawImage(this.output_img, 0, 0);
        is = Workflow3StepsHolder.class.getResourceAsStream(CONFIG_IMAGE_3);
        this.configure_img = new Image(Display.getDefault(), is);
        closeStream(is);
        this.configure_img_gc = new GC(this.configure_img);
        this.configure_img_gc.drawImage(this.configure_img, 0, 0);
    }

    /**
     * An IOException on close is ignored because the image has already read the stream's data.
     */
    private static void closeStream(final InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
    }

    /**
     * Getter for currentState.
     *
     * @return the currentState
     */
    public int getCurrentState() {
        return this.currentState;
    }

    /**
     * Sets the currentState.
     *
     * @param currentState the currentState to set
     */
    public void setCurrentState(final int currentState) {
        this.currentState = currentState;
    }

    /**
     * Any state value other than the three constants gives null, so the banner's image label is
     * built without an image.
     */
    private Image getCurrentImage() {
        switch (this.currentState) {
        case INPUT_STRUCTURE:
            return this.input_img;
        case OUTPUT_STRUCTURE:
            return this.output_img;
        case CONFIG_STRUCTURE:
            return this.configure_img;
        default:
            break;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.valtano.gui.wizard.IWizardImageHolder#addCurrentPanel(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public TDMWizardBanner addCurrentPanel(final Composite parent) {
        // With no span given, the banner occupies a single cell of the parent's grid.
        return addCurrentPanel(parent, 1);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.valtano.gui.wizard.IWizardImageHolder#addCurrentPanel(org.eclipse.swt.widgets.Composite, int)
     */
    @Override
    public TDMWizardBanner addCurrentPanel(final Composite parent, final int numberOfCell) {
        Composite bannerComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        bannerComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        // The span lets the banner cover numberOfCell columns of the parent. Attaching GridData
        // here assumes the parent uses a GridLayout.
        gridData.horizontalSpan = numberOfCell;
        bannerComposite.setLayoutData(gridData);
        Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
        // Three equal-width columns hold one caption each, in the order Input, Config, Output.
        gridLayout = new GridLayout(3, true);
        internationalizationComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        // A fixed hint of 726 by 43 pixels keeps the caption row the same width as the step
        // images.
        gridData.widthHint = 726;
        gridData.heightHint = 43;
        internationalizationComposite.setLayoutData(gridData);
        Label label = new Label(internationalizationComposite, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        label.setText(Messages.WizardBannerInput3);
        label.setLayoutData(gridData);
        label = new Label(internationalizationComposite, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        label.setText(Messages.WizardBannerConfig3);
        label.setLayoutData(gridData);
        label = new Label(internationalizationComposite, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        label.setText(Messages.WizardBannerOutput3);
        label.setLayoutData(gridData);
        // Image part.
        Label imgLabel = new Label(bannerComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        imgLabel.setLayoutData(gridData);
        // The image is read once, when the banner is built. A later setCurrentState call changes
        // only the field, not a label that already exists.
        imgLabel.setImage(getCurrentImage());
        // Separator.
        Label separator = new Label(bannerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 20;
        separator.setLayoutData(gridData);
        // The config image is passed a second time as the finish image, through getFinishImage.
        return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
    }

    /**
     * Releases the three GCs and the three images created in loadImages.
     */
    public void dispose() {
        // Each GC is released before the image it was opened on. The holder's images are disposed,
        // so it must not build banners afterwards.
        this.input_img_gc.dispose();
        this.output_img_gc.dispose();
        this.configure_img_gc.dispose();
        this.input_img.dispose();
        this.output_img.dispose();
        this.configure_img.dispose();
    }

    /**
     * This is the same Image object as the config step's image, not a copy.
     */
    private Image getFinishImage() {
        return this.configure_img;
    }
}
