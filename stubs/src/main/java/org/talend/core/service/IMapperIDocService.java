// Stand-in for the host studio's IMapperIDocService (org.talend.core.service): opens the data mapper's SAP IDoc
// importer from a SAP connection.
package org.talend.core.service;

import java.util.Properties;

import org.talend.core.IService;

public interface IMapperIDocService extends IService {

    void launchIDocImporter(Properties connectionProperties);
}
