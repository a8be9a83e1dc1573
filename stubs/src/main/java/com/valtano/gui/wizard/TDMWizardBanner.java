// Stand-in for the host's wizard framework: the banner of a wizard page (its composite, the label of its image, the image shown on finish)
package com.valtano.gui.wizard;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TDMWizardBanner {

    private final Composite _composite;

    private final Label _imageLabel;

    private final Image _finishImage;

    public TDMWizardBanner(Composite composite, Label imageLabel, Image finishImage) {
        _composite = composite;
        _imageLabel = imageLabel;
        _finishImage = finishImage;
    }

    public Composite getComposite() {
        return _composite;
    }

    public Label getImageLabel() {
        return _imageLabel;
    }

    /**
     * Shows the finish image in the banner.
     */
    public void showFinishImage() {
        if (_finishImage != null && !_imageLabel.isDisposed()) {
            _imageLabel.setImage(_finishImage);
        }
    }
}
