package org.talend.transform.treemapper;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

/**
 * Base Configuration that holds a {@link ITreeContentProvider} and a {@link ILabelProvider} for each of the two sides,
 * and a {@link MappingRendererConfig}.
 *
 */
public interface TreeMapperConfiguration {

    /**
     * Return the {@link ITreeContentProvider} of the given {@code side}.
     * 
     * @param side
     * @return the {@link ITreeContentProvider} of the given {@code side}.
     */
    ITreeContentProvider getContentProvider(Side side);

    /**
     * Return the {@link ILabelProvider} of the given {@code side}.
     *
     * @param side
     * @return the {@link ILabelProvider} of the given {@code side}.
     */
    IBaseLabelProvider getLabelProvider(Side side);

    /**
     * Return the {@link MappingRendererConfig} to customize the {@link MappingRenderer}.
     * 
     * @return the {@link MappingRendererConfig} to customize the {@link MappingRenderer}.
     */
    MappingRendererConfig getMappingRendererConfig();

    /**
     * Release any resources used by this configuration instance.
     */
    void dispose();
}
