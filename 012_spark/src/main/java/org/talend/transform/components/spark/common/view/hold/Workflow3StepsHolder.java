/*
 * Builds the banner of a three-step wizard. The constructor loads three PNG images from this
 * class's package. The integer state selects one of them, and addCurrentPanel lays out three step
 * captions, the selected image and a separator under a parent composite, returning them as a
 * TDMWizardBanner. The state has to be set before addCurrentPanel runs, because a built banner
 * keeps the image it was given. The images and the GCs created on them remain allocated until
 * dispose, which should run only once no banner from this holder is displayed.
 */
package org.talend.transform.components.spark.common.view.hold;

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

	// images
	private static final String INPUT_STRUCTURE_IMAGE_3 = "input_3.png";
	private static final String CONFIG_IMAGE_3 = "config_3.png";
	private static final String OUTPUT_STRUCTURE_IMAGE_3 = "output_3.png";

	/**
	 * These are the state values mapped to images by getCurrentImage: 0 is input, 1 is output and
	 * 2 is config. The initial currentState of 0 therefore starts on the input image.
	 */
	public static final int INPUT_STRUCTURE = 0;
	public static final int OUTPUT_STRUCTURE = 1;
	public static final int CONFIG_STRUCTURE = 2;

	private int currentState = 0;

	/**
	 * Every image has a GC created on it; all six resources are released together in dispose.
	 */
	private Image input_img;
	private GC input_img_gc;
	private Image output_img;
	private GC output_img_gc;
	private Image configure_img;
	private GC configure_img_gc;

	public Workflow3StepsHolder() {
		loadImages();
	}

	/*
	 * Load Images
	 */
	private void loadImages() {

		// If a resource is absent, the stream is null and the Image constructor throws, so
		// construction of the holder fails.
		InputStream is = Workflow3StepsHolder.class.getResourceAsStream(INPUT_STRUCTURE_IMAGE_3);
		input_img = new Image(Display.getDefault(), is);
		closeStream(is);
		// Create the GC to be able to dispose it
		input_img_gc = new GC(input_img);
		input_img_gc.drawImage(input_img, 0, 0);

		is = Workflow3StepsHolder.class.getResourceAsStream(OUTPUT_STRUCTURE_IMAGE_3);
		output_img = new Image(Display.getDefault(), is);
		closeStream(is);
		// Create the GC to be able to dispose it
		output_img_gc = new GC(output_img);
		output_img_gc.drawImage(output_img, 0, 0);

		is = Workflow3StepsHolder.class.getResourceAsStream(CONFIG_IMAGE_3);
		configure_img = new Image(Display.getDefault(), is);
		closeStream(is);
		// Create the GC to be able to dispose it
		configure_img_gc = new GC(configure_img);
		configure_img_gc.drawImage(configure_img, 0, 0);

	}

	/**
	 * This is called once per load, right after the Image has consumed the stream, so no stream
	 * outlives loadImages.
	 */
	private static void closeStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			// nothing more to release
		}
	}

	/**
	 * @return the current state.
	 */
	public int getCurrentState() {
		return this.currentState;
	}

	/**
	 * @param currentState
	 *            The currentState to set.
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	/**
	 * Return the current image
	 * 
	 * @return current image
	 */
	private Image getCurrentImage() {
		// States outside 0 to 2 return null, and the image label is then left empty.
		switch (this.currentState) {
		case INPUT_STRUCTURE:
			return input_img;
		case OUTPUT_STRUCTURE:
			return output_img;
		case CONFIG_STRUCTURE:
			return configure_img;
		default:
			return null;
		}
	}

	/*
	 * Add the current panel using one column.
	 */
	public TDMWizardBanner addCurrentPanel(Composite parent) {
		// Same as the two-argument form with the banner spanning a single column.
		return addCurrentPanel(parent, 1);
	}

	/*
	 * Add the current panel, picture can take several column
	 */
	public TDMWizardBanner addCurrentPanel(Composite parent, int numberOfCell) {
		// The horizontal span is set on GridData, so it only applies when parent is laid out by a
		// GridLayout; with numberOfCell 2, for example, the banner fills both columns of a
		// two-column parent.
		Composite bannerComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		bannerComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		gridData.horizontalSpan = numberOfCell;
		bannerComposite.setLayoutData(gridData);

		// Internationalization of the banner
		Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
		// Three equal-width columns carry the captions in the order input, config, output.
		gridLayout = new GridLayout(3, true);
		internationalizationComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// The caption row is fixed at 726 by 43 pixels through size hints, independent of the
		// translated text lengths.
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
		// End Internationalization

		Label imgLabel = new Label(bannerComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		imgLabel.setLayoutData(gridData);
		// The image is chosen from currentState now; changing the state afterwards leaves this
		// banner as it is.
		imgLabel.setImage(this.getCurrentImage());

		Label separator = new Label(bannerComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 20;
		separator.setLayoutData(gridData);

		// The configure image is handed to the banner as its finish image.
		return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valtano.gui.wizard.IWizardImageHolder#dispose()
	 */
	public void dispose() {
		// All GCs are disposed first, then the images they were created on.
		input_img_gc.dispose();
		output_img_gc.dispose();
		configure_img_gc.dispose();
		input_img.dispose();
		output_img.dispose();
		configure_img.dispose();
	}

	/*
	 * Image shown when the wizard is finished.
	 */
	private Image getFinishImage() {
		return configure_img;
	}

}
