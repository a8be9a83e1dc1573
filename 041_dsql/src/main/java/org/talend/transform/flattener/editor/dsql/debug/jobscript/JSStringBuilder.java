/*
 * Renders a tree of named blocks and key: value entries as indented text in one StringBuilder.
 * open writes "name {" and deepens the indentation by one three-space step. close writes the
 * matching "}" one step shallower, and each set method writes one entry. The line break after an
 * entry waits on the needNewLine flag, so that a following entry can first add a comma, while open
 * and close end the line without one. For example, open("a"), setInteger("x", 1), setString("y",
 * "z"), close() yields the lines 'a {', '   x: 1,', '   y: "z"' and '}'.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JSStringBuilder implements JSBuilder {

   private StringBuilder buf;

   private static final String NL = "\n";

   private static final String SPACE = " ";

   private static final String SEP = ",";

   private static final String TAB = "   ";

   private static final String LCB = "{";

   private static final String RCB = "}";

   private static final String COLON = ":";

   private static final String QUOTE = "\"";

   private int tab = 0;

   /**
    * Set after an entry is written and cleared by newLine, so the entry's line stays open until
    * the next call decides whether it needs a comma.
    */
   private boolean needNewLine = false;

   public JSStringBuilder() {
      this.buf = new StringBuilder();
   }

   private void incTab() {
      tab++;
   }

   private void decTab() {
      tab--;
   }

   private void tab() {
      for (int i = 0; i < tab; i++) {
         buf.append(TAB);
      }
   }

   private void addNewLineIfNeeded() {
      addNewLineIfNeeded(false);
   }

   /**
    * With addSep true, used between entries, the pending line gets a comma before the break;
    * nothing is written when no line is pending, as right after open or close.
    */
   private void addNewLineIfNeeded(boolean addSep) {
      if (needNewLine) {
         if (addSep) {
            sep();
         }
         newLine();
      }
   }
   
   private void needNewLine() {
      this.needNewLine = true;
   }
   
   private void newLine() {
      buf.append(NL);
      needNewLine = false;
   }

   @Override
   public void open(String name) {
      addNewLineIfNeeded();
      tab();
      buf.append(name);
      buf.append(SPACE);
      buf.append(LCB);
      newLine();
      incTab();
   }

   @Override
   public void close() {
      addNewLineIfNeeded();
      decTab();
      tab();
      buf.append(RCB);
      newLine();
   }

   private void col() {
      buf.append(COLON);
      buf.append(SPACE);
   }

   private void sep() {
      buf.append(SEP);
   }

   private void space() {
      buf.append(SPACE);
   }

   @Override
   public void setString(String key, String value) {
      addNewLineIfNeeded(true);
      tab();
      buf.append(key);
      col();
      buf.append(asString(value));
      needNewLine();
   }

   @Override
   public void setInteger(String key, int value) {
      addNewLineIfNeeded(true);
      tab();
      buf.append(key);
      col();
      buf.append(value);
      needNewLine();
   }

   @Override
   public void setIntegers(String key, int... values) {
      addNewLineIfNeeded(true);
      tab();
      buf.append(key);
      col();
      // Values are joined by a comma and a space, so 1, 2, 3 gives "k: 1, 2, 3"; an empty array
      // leaves just "k: ".
      for (int i = 0; i < values.length; i++) {
         buf.append(values[i]);
         if (i < values.length - 1) {
            sep();
            space();
         }
      }
      needNewLine();
   }

   @Override
   public void setBoolean(String key, boolean value) {
      addNewLineIfNeeded(true);
      tab();
      buf.append(key);
      col();
      buf.append(Boolean.valueOf(value));
      needNewLine();
   }

   private String asString(String value) {
      return new StringBuilder(QUOTE).append(value).append(QUOTE).toString();
   }

   @Override
   public String toString() {
      return buf.toString();
   }

}
