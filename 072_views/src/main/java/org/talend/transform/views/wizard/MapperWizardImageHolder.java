/*
 * Supplies the banner shown at the top of a multi-step mapping wizard: a row of step captions
 * above a composed image, with the current step's caption in bold. The four banner images, one per
 * state, are built once in the constructor and stay owned by this holder until dispose is called.
 * Callers move between steps with setCurrentState and then call addCurrentPanel to build the
 * banner widgets. The state picks both the captions and the precomposed image that is shown.
 */
package org.talend.transform.views.wizard;

import com.valtano.gui.TransformCompositeImageDescriptor;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.TDMWizardBanner;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.views.Messages;
import org.talend.transform.views.TransformViewPlugin;

public class MapperWizardImageHolder implements IWizardImageHolder {

    // States
    public static final int INPUT_STRUCTURE = 0;

    /**
     * The state codes 0 to 3 select captions and image; setCurrentState accepts any int, and a
     * value outside this range gives no image and normal-weight captions.
     */
    public static final int OUTPUT_STRUCTURE = 1;

    public static final int MAPPING = 2;
    
    public static final int MAP_TYPE_CHOICE = 3;

    /**
     * A new holder starts on the input-structure step.
     */
    private int currentState = INPUT_STRUCTURE;

    // Images dimensions & positions
    private static final Point BANNER_SIZE = new Point(726, 40);

    private static final Point DEFAULT_POS = new Point(0, 0);

    private static final Point POS_1 = new Point(98, 4);

    private static final Point POS_2 = new Point(342, 4);

    private static final Point POS_3 = new Point(582, 0);

    /**
     * Index i places descriptor i from loadImage: the base piece at the origin, the two structure
     * pieces at x=98 and x=342 with y=4, and the mapper piece at x=582, all within the 726x40
     * banner.
     */
    private static final Point[] DEFAULT_POSITIONS = { DEFAULT_POS, POS_1, POS_2, POS_3 };

    // Images
    private Image input_img;

    private Image output_img;

    private Image mapping_img;
    
    private Image map_type_choice_img;

    /**
     * Images are created eagerly, so each instance holds four SWT images from construction until
     * dispose.
     */
    public MapperWizardImageHolder() {
        loadImages();
    }

    /**
     * Creates the banner image: the base image followed by two structure images and the mapper image.
     * 
     * @param base image key of the first part of the banner
     * @return the composed banner image
     */
    private Image loadImage(final String base) {
        // Only the first piece differs between states; the structure image is used twice, and the
        // array order must match DEFAULT_POSITIONS.
        ImageDescriptor[] descriptors = new ImageDescriptor[4];
        descriptors[0] = TransformViewPlugin.getImageDescriptor(base);
        descriptors[1] = TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.banner.structure");//$NON-NLS-1$
        descriptors[2] = TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.banner.structure");//$NON-NLS-1$
        descriptors[3] = TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.banner.mapper");//$NON-NLS-1$

        final TransformCompositeImageDescriptor inputImgDesc = new TransformCompositeImageDescriptor(BANNER_SIZE, descriptors,
                DEFAULT_POSITIONS);
        // The returned image belongs to this holder and is released in dispose.
        return inputImgDesc.createImage();
    }

    private void loadImages() {
        input_img = loadImage("org.talend.transform.views.images.banner.input");//$NON-NLS-1$
        output_img = loadImage("org.talend.transform.views.images.banner.output");//$NON-NLS-1$
        mapping_img = loadImage("org.talend.transform.views.images.banner.mapping");//$NON-NLS-1$
        map_type_choice_img = loadImage("org.talend.transform.views.images.banner.mapTypeChoice");//$NON-NLS-1$
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(final int currentState) {
        this.currentState = currentState;
    }

    /**
     * Maps the state code to its precomposed image; an unknown state yields null, which leaves the
     * image label empty.
     */
    private Image getCurrentImage() {
        switch (currentState) {
        case INPUT_STRUCTURE:
            return input_img;
        case OUTPUT_STRUCTURE:
            return output_img;
        case MAPPING:
            return mapping_img;
        case MAP_TYPE_CHOICE:
            return map_type_choice_img;    
        default:
            return null;
        }
    }

    @Override
    public TDMWizardBanner addCurrentPanel(final Composite parent) {
        // Defaults to a banner occupying one column of the parent's grid.
        return addCurrentPanel(parent, 1);
    }

    /**
     * numberOfCell is how many columns of the parent's GridLayout the banner spans, so it can
     * stretch across a multi-column page. Builds, top to bottom, the caption row, the image label
     * and a separator, then passes the composite, the image label and the finish image to the
     * returned banner.
     */
    public TDMWizardBanner addCurrentPanel(final Composite parent, final int numberOfCell) {
        Composite bannerComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        bannerComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        gridData.horizontalSpan = numberOfCell;
        bannerComposite.setLayoutData(gridData);

        Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
        // Three equal-width columns, one per caption; the width hint matches the 726-pixel banner
        // image so the captions sit above the image pieces.
        gridLayout = new GridLayout(3, true);
        internationalizationComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        gridData.widthHint = BANNER_SIZE.x;
        gridData.heightHint = 50;
        internationalizationComposite.setLayoutData(gridData);

        Font systemFont = Display.getDefault().getSystemFont();
        FontDescriptor boldDescriptor = FontDescriptor.createFrom(systemFont).setStyle(SWT.BOLD);
        // A new bold font is made on each call; the dispose listener frees it when the banner
        // composite is disposed.
        Font boldFont = boldDescriptor.createFont(Display.getDefault());
        bannerComposite.addDisposeListener(e -> boldFont.dispose());
        // The map type choice step shows one wrapped message across all three columns instead of
        // the step captions.
        if (currentState == MAP_TYPE_CHOICE) {
            Label label = new Label(internationalizationComposite, SWT.WRAP);
            gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
            label.setText(Messages.THMAP_WIZARD_BANNER_MAP_TYPE_CHOICE);
            gridData.horizontalSpan = 3;
            label.setLayoutData(gridData);
        } else {
            
            Label label = new Label(internationalizationComposite, SWT.NONE);
            gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
            label.setText(Messages.THMAP_WIZARD_BANNER_INPUT);
            label.setLayoutData(gridData);
            // For the three step states exactly one caption is bold; the others use the system
            // font, which is shared and not disposed here.
            label.setFont(currentState == INPUT_STRUCTURE ? boldFont : systemFont);
            label = new Label(internationalizationComposite, SWT.NONE);
            gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
            label.setText(Messages.THMAP_WIZARD_BANNER_OUTPUT);
            label.setLayoutData(gridData);
            label.setFont(currentState == OUTPUT_STRUCTURE ? boldFont : systemFont);
            label = new Label(internationalizationComposite, SWT.NONE);
            gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
            label.setText(Messages.THMAP_WIZARD_BANNER_MAPPING);
            label.setLayoutData(gridData);
            label.setFont(currentState == MAPPING ? boldFont : systemFont);
        }
        Label imgLabel = new Label(bannerComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        imgLabel.setLayoutData(gridData);
        imgLabel.setImage(getCurrentImage());

        Label separator = new Label(bannerComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The separator gets a 20-pixel height hint, leaving space below the image.
        gridData.heightHint = 20;
        separator.setLayoutData(gridData);

        // getFinishImage supplies the mapping image, so the banner's finish image is the same
        // image as the mapping step's.
        return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
    }

    @Override
    public void dispose() {
        // Frees the four images made in loadImages; call it only once the banners showing these
        // images are no longer in use.
        input_img.dispose();
        output_img.dispose();
        mapping_img.dispose();
        map_type_choice_img.dispose();
    }

    private Image getFinishImage() {
        return mapping_img;
    }

}
