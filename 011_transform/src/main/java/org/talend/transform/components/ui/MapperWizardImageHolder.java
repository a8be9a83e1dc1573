/*
 * Builds the banner shown at the top of a mapper wizard. The constructor reads four step images
 * from class-path resources once, and addCurrentPanel then builds a composite with step captions
 * and the image for the current state. Callers set the state with setCurrentState before building
 * a panel, because the state is read only while the panel is built. The holder owns the images and
 * their GCs until dispose is called, so dispose should wait until no banner label still shows one
 * of them.
 */
package org.talend.transform.components.ui;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.TDMWizardBanner;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.component.thmap.Messages;

public class MapperWizardImageHolder implements IWizardImageHolder {

	private static final String INPUT_STRUCTURE_IMAGE = "input.png"; //$NON-NLS-1$

	private static final String OUTPUT_STRUCTURE_IMAGE = "output.png"; //$NON-NLS-1$

	private static final String MAPPING_IMAGE = "mapping.png"; //$NON-NLS-1$

	private static final String MAP_TYPE_CHOICE_IMAGE = "map-type-choice.png"; //$NON-NLS-1$

	/**
	 * State codes 0 to 3, used by getCurrentImage and addCurrentPanel; any other value gives no
	 * image and three captions with none bold.
	 */
	public static final int INPUT_STRUCTURE = 0;

	public static final int OUTPUT_STRUCTURE = 1;

	public static final int MAPPING = 2;

	public static final int MAP_TYPE_CHOICE = 3;

	/**
	 * Starts at 0, the INPUT_STRUCTURE step.
	 */
	private int currentState = 0;

	private Image input_img;

	private GC input_img_gc;

	private Image output_img;

	private GC output_img_gc;

	private Image mapping_img;

	private GC mapping_img_gc;

	private Image map_type_choice_img;

	private GC map_type_choice_img_gc;

	public MapperWizardImageHolder() {
		loadImages();
	}

	/**
	 * Each image gets its own GC, kept in a field so that dispose can release it; every GC draws
	 * its image at 0,0 onto that same image.
	 */
	private void loadImages() {
		this.input_img = loadImage(INPUT_STRUCTURE_IMAGE);
		this.input_img_gc = new GC(input_img);
		this.input_img_gc.drawImage(this.input_img, 0, 0);

		this.output_img = loadImage(OUTPUT_STRUCTURE_IMAGE);
		this.output_img_gc = new GC(output_img);
		this.output_img_gc.drawImage(this.output_img, 0, 0);

		this.mapping_img = loadImage(MAPPING_IMAGE);
		this.mapping_img_gc = new GC(this.mapping_img);
		this.mapping_img_gc.drawImage(this.mapping_img, 0, 0);

		this.map_type_choice_img = loadImage(MAP_TYPE_CHOICE_IMAGE);
		this.map_type_choice_img_gc = new GC(this.map_type_choice_img);
		this.map_type_choice_img_gc.drawImage(this.map_type_choice_img, 0, 0);
	}

	/**
	 * The name resolves relative to this class's package. The finally block closes the stream
	 * whether decoding succeeds or throws, and a failed close is ignored.
	 */
	private static Image loadImage(String name) {
		InputStream is = MapperWizardImageHolder.class.getResourceAsStream(name);
		try {
			return new Image(Display.getDefault(), is);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}

	public int getCurrentState() {
		return this.currentState;
	}

	/**
	 * No range check, so values outside 0 to 3 are stored as given.
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	/**
	 * Returns null for an unknown state, which leaves the banner's image label empty.
	 */
	private Image getCurrentImage() {
		switch (this.currentState) {
		case INPUT_STRUCTURE:
			return this.input_img;
		case OUTPUT_STRUCTURE:
			return this.output_img;
		case MAPPING:
			return this.mapping_img;
		case MAP_TYPE_CHOICE:
			return this.map_type_choice_img;
		default:
			return null;
		}
	}

	@Override
	public TDMWizardBanner addCurrentPanel(Composite parent) {
		// Defaults to a banner spanning one column of the parent grid.
		return addCurrentPanel(parent, 1);
	}

	@Override
	public TDMWizardBanner addCurrentPanel(Composite parent, int numberOfCell) {
		Composite bannerComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		bannerComposite.setLayout(gridLayout);
		// horizontalSpan lets the banner cover numberOfCell columns when the parent uses a
		// GridLayout.
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		gridData.horizontalSpan = numberOfCell;
		bannerComposite.setLayoutData(gridData);

		Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
		gridLayout = new GridLayout(3, true);
		internationalizationComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// The caption area is a fixed 726 by 50 region split into three equal columns.
		gridData.widthHint = 726;
		gridData.heightHint = 50;
		internationalizationComposite.setLayoutData(gridData);
		Font systemFont = Display.getDefault().getSystemFont();
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(systemFont).setStyle(SWT.BOLD);
		// A new bold font is made on every call and freed when the banner is disposed, so repeated
		// panels don't pile up fonts; the system font belongs to the display and is not disposed.
		Font boldFont = boldDescriptor.createFont(Display.getDefault());
		bannerComposite.addDisposeListener(e -> boldFont.dispose());
		// The map-type-choice step shows one wrapping caption across all three columns instead of
		// the three step captions.
		if (this.currentState == MAP_TYPE_CHOICE) {
			Label label = new Label(internationalizationComposite, SWT.WRAP);
			gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
			label.setText(Messages.THMapMapTypeSelectionPage_ImageText);
			gridData.horizontalSpan = 3;
			label.setLayoutData(gridData);

		} else {
			Label label = new Label(internationalizationComposite, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			label.setText(Messages.THMAP_WIZARD_BANNER_INPUT);
			label.setLayoutData(gridData);
			// Only the caption for the current step is bold; for example, state 1 bolds only the
			// output caption.
			label.setFont((this.currentState == INPUT_STRUCTURE) ? boldFont : systemFont);

			label = new Label(internationalizationComposite, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			label.setText(Messages.THMAP_WIZARD_BANNER_OUTPUT);
			label.setLayoutData(gridData);
			label.setFont((this.currentState == OUTPUT_STRUCTURE) ? boldFont : systemFont);

			label = new Label(internationalizationComposite, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			label.setText(Messages.THMAP_WIZARD_BANNER_MAPPING);
			label.setLayoutData(gridData);
			label.setFont((this.currentState == MAPPING) ? boldFont : systemFont);
		}
		Label imgLabel = new Label(bannerComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		imgLabel.setLayoutData(gridData);
		imgLabel.setImage(getCurrentImage());
		Label separator = new Label(bannerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 20;
		separator.setLayoutData(gridData);
		// The finish image is the shared mapping image, which dispose frees along with the others.
		return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
	}

	/**
	 * Releases the four GCs and the four images created in loadImages.
	 */
	public void dispose() {
		// The GCs are released before the images they were created on.
		this.input_img_gc.dispose();
		this.output_img_gc.dispose();
		this.mapping_img_gc.dispose();
		this.map_type_choice_img_gc.dispose();
		this.input_img.dispose();
		this.output_img.dispose();
		this.mapping_img.dispose();
		this.map_type_choice_img.dispose();

	}

	private Image getFinishImage() {
		return this.mapping_img;
	}
}
