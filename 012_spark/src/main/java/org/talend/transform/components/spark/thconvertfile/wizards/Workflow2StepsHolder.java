/*
 * A banner provider for a two-step wizard. The constructor loads two step images from resources
 * next to this class. currentState chooses which image addCurrentPanel shows. Each call to
 * addCurrentPanel builds a fresh banner with both step captions, the image and a separator, and
 * wraps it in a TDMWizardBanner. Every banner made by one holder shares that holder's images, and
 * dispose releases them, so it belongs after those banners are gone.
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

public class Workflow2StepsHolder implements IWizardImageHolder {

    private static final String INPUT_STRUCTURE_IMAGE_2 = "input_2.png"; //$NON-NLS-1$
    private static final String CONFIG_IMAGE_2 = "config_2.png"; //$NON-NLS-1$
    
    public static final int INPUT_STRUCTURE = 0;
    public static final int CONFIG_STRUCTURE = 1;
    
    /**
     * Defaults to the input step; StructureSignatureWizard switches its second holder to
     * CONFIG_STRUCTURE before any page uses it.
     */
    private int currentState = INPUT_STRUCTURE;
    
    private Image input_img;
    private GC input_img_gc;
    private Image config_img;
    private GC config_img_gc;
    
    public Workflow2StepsHolder(){
        loadImages();
    }

    private void loadImages() {
        // The resource is looked up relative to this class's package.
        InputStream is = Workflow2StepsHolder.class.getResourceAsStream(INPUT_STRUCTURE_IMAGE_2);
        try {
            input_img = new Image(Display.getDefault(), is);
        } finally {
            // The stream is closed whether or not the Image constructor succeeds.
            closeStream(is);
        }
        // The GC is kept in a field so dispose can release it together with the image.
        input_img_gc = new GC(input_img);
        input_img_gc.drawImage(input_img, 0, 0);
        is = Workflow2StepsHolder.class.getResourceAsStream(CONFIG_IMAGE_2);
        try {
            config_img = new Image(Display.getDefault(), is);
        } finally {
            closeStream(is);
        }
        config_img_gc = new GC(config_img);
        config_img_gc.drawImage(config_img, 0, 0);
    }

    /**
     * Tolerates a null stream and ignores close failures, so cleanup in the finally blocks never
     * replaces an exception from image loading.
     */
    private static void closeStream(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }
    
    /**
     * @return the currentState
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * @param currentState the currentState to set
     */
    public void setCurrentState(int currentState) {
        // No range check: any value other than the two constants makes getCurrentImage return
        // null, and the banner shows no image.
        this.currentState = currentState;
    }

    private Image getCurrentImage(){
        switch(currentState){
        case INPUT_STRUCTURE : {
            return input_img;
        }
        case CONFIG_STRUCTURE : {
            return config_img;
        }
        }
        return null;
    }
    
    @Override
    public TDMWizardBanner addCurrentPanel(Composite parent) {
        // A one-cell span suits a single-column parent such as StartWithPage's grid.
        return addCurrentPanel(parent, 1);
    }

    @Override
    public TDMWizardBanner addCurrentPanel(Composite parent, int numberOfCell) {
        Composite bannerComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        bannerComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        // The span lets the banner stretch across multi-column parents.
        gridData.horizontalSpan = numberOfCell;
        bannerComposite.setLayoutData(gridData);
        
        Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
        // Two equal-width columns place the two step captions side by side above the image.
        gridLayout = new GridLayout(2, true);
        internationalizationComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        gridData.widthHint = 481;
        gridData.heightHint = 45;

        internationalizationComposite.setLayoutData(gridData);
        
        Label label = new Label(internationalizationComposite, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        label.setText(Messages.WizardBannerInput2);
        label.setLayoutData(gridData);
        
        label = new Label(internationalizationComposite, SWT.NONE);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        label.setText("             Step 2 :\nConfigure Structure"); //$NON-NLS-1$
        label.setLayoutData(gridData);
        
        Label imgLabel = new Label(bannerComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        imgLabel.setLayoutData(gridData);
        // The label holds the shared image and does not copy it, so disposing the holder while the
        // banner is shown leaves the label with a disposed image.
        imgLabel.setImage(getCurrentImage());
        
        Label separator = new Label(bannerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 20;
        separator.setLayoutData(gridData);
        // The finish image handed to the banner is the same config image used for step 2.
        return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
    }
    
    /**
     * Releases the two GCs and the two images created in loadImages.
     */
    public void dispose(){
        // The GCs are released before the images they were created on.
        input_img_gc.dispose();
        config_img_gc.dispose();
        input_img.dispose();
        config_img.dispose();
    }
    
    private Image getFinishImage(){
        return config_img;
    }
}
