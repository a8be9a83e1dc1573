/*
 * Group whose group type is fixed at 1 and written as groupType="1"; its builder passes the
 * collected children and expressions straight through.
 */
package org.talend.transform.flattener.map.builder.api;

import java.util.List;

public class Sequence extends Group {

  private static final int SEQUENCE_GROUP_TYPE = 1;

  public Sequence(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize, int usedCount, int namespaceIndex, String inheritsFrom,
      List<MapElem> children, List<Expression> expressions) {
    super(name, description, SEQUENCE_GROUP_TYPE, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom, children, expressions);
  }

  public static class Builder extends Group.Builder<Builder> {

    /**
     * A groupType set on the builder is not passed on here, because the constructor uses the
     * constant instead.
     */
    public Sequence build() {
      return new Sequence(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom, children,
          expressions);
    }

    @Override
    protected Builder self() {
      return this;
    }
  }
}
