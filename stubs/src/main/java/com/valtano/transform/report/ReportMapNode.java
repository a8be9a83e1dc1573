// Stand-in for the host's report nodes: a map that writes a report
package com.valtano.transform.report;

import com.valtano.transform.map.MapNode;

public class ReportMapNode extends MapNode {

    public ReportMapNode(String fullIdentifyingPath) {
        super(fullIdentifyingPath);
    }
}
