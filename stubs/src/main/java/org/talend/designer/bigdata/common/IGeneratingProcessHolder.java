// Stand-in for the host studio's IGeneratingProcessHolder (org.talend.designer.bigdata.common): a Spark job that
// keeps the data process its code is generated from.
package org.talend.designer.bigdata.common;

import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;

public interface IGeneratingProcessHolder {

    /** The data process of a Spark job, which gives the Avro schemas of its rows. */
    interface IGeneratingProcess {

        AvroRecordStructGenerator getRecordStructGenerator();
    }

    IGeneratingProcess getOrCreateDataProcess();
}
