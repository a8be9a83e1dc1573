/*
 * Keeps a per-key count of outstanding jobs so callers can ask whether any job is still pending.
 * Increments and decrements must pair up per key. A key whose count reaches zero is removed from
 * the map, so isJobFree is true exactly when no key has a positive count. The public methods
 * synchronize on the instance, and each debug message is prefixed with the context string.
 */
package org.talend.transform.dsql.map.services.jobs;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Helper for counting planned {@link DsqlJob}s by key. 
 */
public class DsqlJobCounter {

    private static final Logger LOG = LoggerFactory.getLogger(DsqlJobCounter.class);
    
    private String context;

    private Map<Object, Integer> jobCounters = new HashMap<>();
    
    public DsqlJobCounter(String context) {
        this.context = context;
    }

    public synchronized boolean isJobFree() {
        boolean free = jobCounters.isEmpty();
        if (LOG.isDebugEnabled()) {
            LOG.debug(context + ".isJobFree() -> " + free);
        }
        return free;
    }

    /**
     * The first call for a key starts its count at 1.
     */
    public synchronized void incrementJobCounter(Object key) {
        Integer count = jobCounters.get(key);
        if (count == null) {
            count = 1;
        } else {
            count += 1;
        }
        jobCounters.put(key, count);
        if (LOG.isDebugEnabled()) {
            LOG.debug(context + ".incrementJobCounter(" + getLabel(key) + ") -> " + count);
        }
    }

    private String getLabel(Object key) {
        if (key instanceof DSQLMap) {
            return "DSQL Map " + ((DSQLMap) key).getName();
        } else if (key instanceof DSQLMapElem) {
            return "Map elem " + ((DSQLMapElem) key).getId();
        }
        return key.toString();
    }

    /**
     * Decrementing a key that has no entry is ignored, so extra decrements cannot drive a count
     * negative. For example, a count of 2 becomes 1 and the entry stays; a count of 1 becomes 0
     * and the entry is removed.
     */
    public synchronized void decrementJobCounter(Object key) {
        Integer count = jobCounters.get(key);
        if (count != null) {
            count -= 1;
            if (count <= 0) {
                jobCounters.remove(key);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(context + ".decrementJobCounter(" + getLabel(key) + ") -> REMOVED");
                }
            } else {
                jobCounters.put(key, count);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(context + ".decrementJobCounter(" + getLabel(key) + ") -> " + count);
                }
            }
        }
    }

}
