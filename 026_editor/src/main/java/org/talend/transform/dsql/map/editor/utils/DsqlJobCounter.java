package org.talend.transform.dsql.map.editor.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Counts running jobs per key, using equals and hashCode. A key is removed when its count reaches
 * zero, so an empty map means no job is running. All methods lock this instance.
 */
public class DsqlJobCounter {

    private static final Logger LOG = LoggerFactory.getLogger(DsqlJobCounter.class);

    private String context;

    private Map<Object, Integer> jobCounters = new HashMap<>();

    /**
     * Create an instance of {@link DsqlJobCounter} object
     * 
     * @param context
     *                    context for logging purpose
     */
    public DsqlJobCounter(String context) {
        this.context = context;
    }

    /**
     * Is there no job running ?
     * 
     * @return no job running?
     */
    public synchronized boolean isJobFree() {
        boolean free = jobCounters.isEmpty();
        if (LOG.isDebugEnabled()) {
            LOG.debug(this.context + ".isJobFree() -> " + free); //$NON-NLS-1$
        }
        return free;
    }

    /**
     * Increment the job counter of the given key ({@link DSQLMap} or {@link DSQLMapElem}).
     * 
     * @param key the key ({@link DSQLMap} or {@link DSQLMapElem})
     */
    public synchronized void incrementJobCounter(Object key) {
        Integer count = jobCounters.get(key);
        // The first job for a key starts at 1.
        if (count == null) {
            count = 1;
        } else {
            count += 1;
        }
        jobCounters.put(key, count);
        if (LOG.isDebugEnabled()) {
            LOG.debug(this.context + ".incrementJobCounter(" + this.getLabel(key) + ") -> " + count);
        }
    }

    private String getLabel(Object key) {
        if (key instanceof DSQLMap) {
            return "DSQL Map " + ((DSQLMap) key).getName();
        } else if (key instanceof DSQLMapElem) {
            return "Map elem " + ((DSQLMapElem) key).getId();
        } else {
            return key.toString();
        }
    }

    /**
     * Decrement the job counter of the given key ({@link DSQLMap} or {@link DSQLMapElem}).
     * 
     * @param key the key ({@link DSQLMap} or {@link DSQLMapElem})
     */
    public synchronized void decrementJobCounter(Object key) {
        Integer count = jobCounters.get(key);
        // Decrementing a key with no entry does nothing, so extra decrements never drive a count
        // negative. For example, two increments then two decrements removes the key.
        if (count != null) {
            count -= 1;
            if (count <= 0) {
                jobCounters.remove(key);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(this.context + ".decrementJobCounter(" + this.getLabel(key) + ") -> REMOVED");
                }
            } else {
                jobCounters.put(key, count);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(this.context + ".decrementJobCounter(" + this.getLabel(key) + ") -> " + count);
                }
            }
        }
    }

}
