/*
 * Loads three banner images from resources next to this class when it is constructed, then builds
 * an SWT banner on request. The banner shows three caption labels above the image chosen by a
 * stored int state. Callers set the state with setCurrentState before calling addCurrentPanel,
 * which reads the state once to pick the image. The images and their GCs are kept for the life of
 * the holder and released together by dispose.
 */
package org.talend.transform.components.controller.ui;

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
import org.talend.transform.component.thmap.Messages;

/**
 * Provides the banner images of the map wizard.
 */
public class THMapWizardImageHolder implements IWizardImageHolder {

  private static final String INPUT_STRUCTURE_IMAGE = "input.png"; //$NON-NLS-1$

  private static final String OUTPUT_STRUCTURE_IMAGE = "output.png"; //$NON-NLS-1$
  
  private static final String MAPPING_IMAGE = "mapping.png"; //$NON-NLS-1$

  public static final int INPUT_STRUCTURE = 0;

  public static final int OUTPUT_STRUCTURE = 1;
  
  public static final int MAPPING = 2;

  /**
   * Starts at INPUT_STRUCTURE, so a banner built before any setCurrentState call shows the input
   * image.
   */
  private int currentState = INPUT_STRUCTURE;
  
  private Image input_img;
  
  private GC input_img_gc;
  
  private Image output_img;
  
  private GC output_img_gc;
 
  private Image mapping_img;
  
  private GC mapping_img_gc;
  
public THMapWizardImageHolder() {
	  super();
	  // Loading runs in the constructor, so the images and GCs exist before any banner is built
	  // and before dispose can release them.
	  this.loadImages();
  }
  
  /**
   * Load all images for th_map wizard 
   */
  private void loadImages() {
	  // A relative resource name resolves against this class's package, so the png files must sit
	  // beside the class on the classpath. Each stream is closed as soon as its Image has been
	  // created from it.
	  InputStream is = THMapWizardImageHolder.class.getResourceAsStream(INPUT_STRUCTURE_IMAGE);
		input_img = new Image(Display.getDefault(), is);
		closeQuietly(is);
		// Each GC is kept in a field so that dispose can release it with its image.
		input_img_gc = new GC(input_img);
		this.input_img_gc.drawImage(input_img, 0, 0);
		
		is = THMapWizardImageHolder.class.getResourceAsStream(OUTPUT_STRUCTURE_IMAGE);
		this.output_img = new Image(Display.getDefault(), is);
		closeQuietly(is);
		this.output_img_gc = new GC(output_img);
		this.output_img_gc.drawImage(output_img, 0, 0);
		
		is = THMapWizardImageHolder.class.getResourceAsStream(MAPPING_IMAGE);
		this.mapping_img = new Image(Display.getDefault(), is);
		closeQuietly(is);
		this.mapping_img_gc = new GC(mapping_img);
		this.mapping_img_gc.drawImage(mapping_img, 0, 0);
  }

  /**
   * Returns at once on null, and swallows an IOException from close so that one failed close does
   * not stop the remaining images from loading.
   */
  private static void closeQuietly(InputStream is) {
	  if (is == null) {
		  return;
	  }
	  try {
		  is.close();
	  } catch (IOException e) {
		  // nothing to do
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
  public void setCurrentState(int currentState) {
    // No range check is made; a value outside 0 to 2 makes getCurrentImage return null.
    this.currentState = currentState;
  }
  
  private Image getCurrentImage() {
	  // For example, state 1 returns output_img, while state 7 takes the default and returns null,
	  // so the image label is left without an image.
	  switch (currentState) {
      case INPUT_STRUCTURE:
        return this.input_img;

      case OUTPUT_STRUCTURE:
        return this.output_img;
      
      case MAPPING:
        return this.mapping_img;
        

      default:
        return null;
      }
  }
  
  /* (non-Javadoc)
   * @see com.valtano.gui.wizard.IWizardImageHolder#addCurrentPanel(org.eclipse.swt.widgets.Composite)
   */
  public TDMWizardBanner addCurrentPanel(Composite parent) {
    // Delegates with a span of one column in the parent's grid.
    return addCurrentPanel(parent, 1);
  }

  public TDMWizardBanner addCurrentPanel(Composite parent, int numberOfCell) {

    Label la;
    GridLayout gridLayout;
    GridData gridData;
    
    Composite bannerComposite = new Composite(parent, SWT.NONE);
    gridLayout = new GridLayout();
    bannerComposite.setLayout(gridLayout);
    gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
    // Lets the banner span numberOfCell columns of the parent; for example, 3 spans a three-column
    // parent grid.
    gridData.horizontalSpan = numberOfCell;
    bannerComposite.setLayoutData(gridData);

    Composite internationalizationComposite = new Composite(bannerComposite, SWT.NONE);
    // Makes three equal-width columns, filled below in input, output, mapping order, which matches
    // the order of the state constants.
    gridLayout =  new GridLayout(3, true);
    internationalizationComposite.setLayout(gridLayout);
    gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
    gridData.widthHint = 726;
    gridData.heightHint = 50;
    internationalizationComposite.setLayoutData(gridData);
    
    la = new Label(internationalizationComposite, SWT.NONE);
    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
    la.setText(Messages.THMAP_WIZARD_BANNER_INPUT);
    la.setLayoutData(gridData);
    
    la = new Label(internationalizationComposite, SWT.NONE);
    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
    la.setText(Messages.THMAP_WIZARD_BANNER_OUTPUT);
    la.setLayoutData(gridData);
    
    la = new Label(internationalizationComposite, SWT.NONE);
    gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
    la.setText(Messages.THMAP_WIZARD_BANNER_MAPPING);
    la.setLayoutData(gridData);
 
    Label imgLabel = new Label(bannerComposite, SWT.NONE);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    imgLabel.setLayoutData(gridData);
    imgLabel.setImage(getCurrentImage());

    Label separator = new Label(bannerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.heightHint = 20;
    separator.setLayoutData(gridData);
    
    
    
    // The mapping image is passed as the finish image.
    return new TDMWizardBanner(bannerComposite, imgLabel, getFinishImage());
  }
  
  /**
   * Releases the GCs before the images they were created on.
   */
  public void dispose() {
	this.input_img_gc.dispose();
	this.output_img_gc.dispose();
	this.mapping_img_gc.dispose();
	this.input_img.dispose();
	this.output_img.dispose();
	this.mapping_img.dispose();
  }

private Image getFinishImage() {
	return this.mapping_img;
}
  
}
