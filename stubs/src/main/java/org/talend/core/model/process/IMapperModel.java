// Stand-in for the host studio's IMapperModel (org.talend.core.model.process): the model a mapper node keeps.
package org.talend.core.model.process;

public interface IMapperModel {
}
