package org.talend.transform.runtime.lib;

import java.util.Map;

/**
 * Streaming status shared between the streaming
 * communication classes
 */
public class StreamingStatus {
	
	/**
	 * Count of completed stream elements. Synchronized so the reader and writer sides see each
	 * other's updates.
	 */
	private long _streamCount;
	private boolean _done;

	/**
	 * A new status for one execution.
	 */
	public static StreamingStatus create(Map<String, Object> executionProperties) {
		return new StreamingStatus();
	}

	public synchronized long getStreamCount() {
		return _streamCount;
	}
	
	public synchronized void incrementStreamCount() {
		++_streamCount;
	}
	
	public synchronized boolean isDone() {
		return _done;
	}
	
	public synchronized void setDone(boolean done) {
		_done = done;
	}

	/**
	 * Whether the streamed elements read so far fill a block (a document of their own): each
	 * streamed element is a block.
	 */
	public synchronized boolean isBlockFull() {
		return _streamCount > 0;
	}
}
