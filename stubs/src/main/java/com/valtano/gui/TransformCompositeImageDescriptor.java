// Stand-in for the host's GUI helpers: an image made of several images drawn at their places
package com.valtano.gui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

public class TransformCompositeImageDescriptor extends CompositeImageDescriptor {

    private final Point _size;

    private final ImageDescriptor[] _images;

    private final Point[] _positions;

    public TransformCompositeImageDescriptor(Point size, ImageDescriptor[] images, Point[] positions) {
        _size = size;
        _images = images;
        _positions = positions;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        for (int i = 0; i < _images.length; i++) {
            if (_images[i] != null) {
                drawImage(createCachedImageDataProvider(_images[i]), _positions[i].x, _positions[i].y);
            }
        }
    }

    @Override
    protected Point getSize() {
        return _size;
    }
}
