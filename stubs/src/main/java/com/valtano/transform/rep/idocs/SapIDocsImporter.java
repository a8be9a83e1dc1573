// Stand-in for the host's SAP IDoc representation: the importer of IDoc structures from an SAP system (the connection is not made here)
package com.valtano.transform.rep.idocs;

import java.util.HashMap;
import java.util.Map;

import com.valtano.transform.importing.Importer;

public class SapIDocsImporter extends Importer {

    public static class ConnectionParms {

        private String _sapHost;

        private String _sapClient;

        private String _sapLanguage;

        private String _sapSysnr;

        private String _sapUser;

        private String _sapPassword;

        private Map<String, String> _sapOptionConnectionProperties = new HashMap<>();

        public String getSapHost() {
            return _sapHost;
        }

        public void setSapHost(String sapHost) {
            _sapHost = sapHost;
        }

        public String getSapClient() {
            return _sapClient;
        }

        public void setSapClient(String sapClient) {
            _sapClient = sapClient;
        }

        public String getSapLanguage() {
            return _sapLanguage;
        }

        public void setSapLanguage(String sapLanguage) {
            _sapLanguage = sapLanguage;
        }

        public String getSapSysnr() {
            return _sapSysnr;
        }

        public void setSapSysnr(String sapSysnr) {
            _sapSysnr = sapSysnr;
        }

        public String getSapUser() {
            return _sapUser;
        }

        public void setSapUser(String sapUser) {
            _sapUser = sapUser;
        }

        public String getSapPassword() {
            return _sapPassword;
        }

        public void setSapPassword(String sapPassword) {
            _sapPassword = sapPassword;
        }

        public Map<String, String> getSapOptionConnectionProperties() {
            return _sapOptionConnectionProperties;
        }

        public void setSapOptionConnectionProperties(Map<String, String> sapOptionConnectionProperties) {
            _sapOptionConnectionProperties = sapOptionConnectionProperties;
        }
    }

    private final ConnectionParms _connectionParms = new ConnectionParms();

    public ConnectionParms getConnectionParms() {
        return _connectionParms;
    }

    /**
     * Reading IDocs from an SAP system is the host's; this stand-in imports nothing.
     */
    @Override
    public void doImport() {
        throw new UnsupportedOperationException("no SAP system is reachable from this stand-in");
    }
}
