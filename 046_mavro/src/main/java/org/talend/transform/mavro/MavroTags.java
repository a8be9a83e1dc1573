package org.talend.transform.mavro;

/**
 * Tags of mavro containers: tag n is bit n of the container's tags (tag 1: a nil container, to be
 * replaced by null in its parent).
 */
public final class MavroTags {

	private MavroTags() {
	}

	public static void appendTag(MavroContainer container, int tag) {
		container.setTags(container.getTags() | (1 << tag));
	}

	public static boolean hasTag(MavroContainer container, int tag) {
		return (container.getTags() & (1 << tag)) != 0;
	}

	public static void removeTag(MavroContainer container, int tag) {
		container.setTags(container.getTags() & ~(1 << tag));
	}
}
