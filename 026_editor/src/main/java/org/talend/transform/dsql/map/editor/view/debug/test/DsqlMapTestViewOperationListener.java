/*
 * Turns editing actions in the DSQL map editor into lines of test-script text and appends them to
 * a document, so a session can be replayed as a test. The class listens for map, fragment and
 * parameterized-expression operation callbacks, and for viewer selection changes. Each recorded
 * action is built in a StringBuilder by small helpers, such as call, appendPath, appendString and
 * closeNewLine, and is then appended to the shared DocContent. Operation callbacks record only
 * while the activated flag is set. Selection changes instead emit assertion lines chosen by the
 * four check flags.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlMapServicesInfoProvider;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingException;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Acts as one listener for three operation-listener interfaces and for JFace selection changes, so
 * all recorded text goes into the same document in the order the events arrive. The editor is used
 * to resolve element paths and to query mappings, fragments and the map itself.
 */
public class DsqlMapTestViewOperationListener implements DsqlOperations.DsqlOperationListener,
        DsqlMapOperations.DsqlMapOperationListener, DsqlParamExprOperations.DsqlParamExprOperationListener,
        ISelectionChangedListener {

    /**
     * Source of element paths, the mapping and fragment services, and the map handed to the script
     * generator.
     */
    private DsqlMapEditorApi editor;

    /**
     * Document that grows by insertion at its end; appendToInput is the only method that writes to
     * it.
     */
    private DocContent input;

    /**
     * Gates every operation callback, but not selectionChanged or genDsqlScriptAndCheck, which
     * record whatever the flag says.
     */
    private boolean activated;
    /**
     * The four check flags choose which assertion lines selectionChanged writes. When all four are
     * false, selection events are ignored entirely. checkFragments and checkVirtualFrags also gate
     * the two IfNeeded helpers.
     */
    private boolean checkFragments;
    private boolean checkVirtualFrags;
    private boolean checkMappings;
    private boolean checkErrors;

    /**
     * Only stores the two references. All flags start false, so nothing is recorded until
     * setActivated(true) is called.
     */
    public DsqlMapTestViewOperationListener(DsqlMapEditorApi editor, DocContent input) {

        this.editor = editor;
        this.input = input;
    }

    public boolean isActivated() {

        return activated;
    }

    public void setActivated(boolean activated) {

        this.activated = activated;
    }

    public boolean isCheckFragments() {

        return checkFragments;
    }

    public void setCheckFragments(boolean checkFragments) {

        this.checkFragments = checkFragments;
    }

    public boolean isCheckVirtualFrags() {

        return checkVirtualFrags;
    }

    public void setCheckVirtualFrags(boolean checkVirtualFrags) {

        this.checkVirtualFrags = checkVirtualFrags;
    }

    public boolean isCheckMappings() {

        return checkMappings;
    }

    public void setCheckMappings(boolean checkMappings) {

        this.checkMappings = checkMappings;
    }

    public boolean isCheckErrors() {

        return checkErrors;
    }

    public void setCheckErrors(boolean checkErrors) {

        this.checkErrors = checkErrors;
    }

    /**
     * This operation has no script form, so an "UnsupportedOperationException: Set Structure" text
     * line marks where it happened instead of a replayable call.
     */
    @Override
    public void onSetStructure(DsqlOperation operation, StructNode newStructNode, DSQLMap.Side side) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Set Structure");
    }

    @Override
    public void onRemoveStructure(DsqlOperation operation, DSQLMap.Side side) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Remove Structure");
    }

    /**
     * Writes a call such as modifyFragment("<path>", 3, 0, "x"); for start 3, replaceLength 0 and
     * newText "x". The closing newline plus the one from end() leave a blank line between recorded
     * actions.
     */
    @Override
    public void onModifyFragment(DsqlOperation operation, DSQLMapElem mapElem, int start, int replaceLength,
            String newText) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "modifyFragment");
        appendPath(buf, mapElem);
        commaAndSpace(buf);
        buf.append(start);
        commaAndSpace(buf);
        buf.append(replaceLength);
        commaAndSpace(buf);
        appendString(buf, newText);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onRemoveFragments(DsqlOperation operation, List<DSQLMapElem> mapElements) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Remove Fragments");
    }

    @Override
    public void onRemoveEnumSymbolMapping(DsqlOperation operation, List<DSQLMapElem> elements) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Remove Enum Symbol Mapping");
    }

    /**
     * Records a drop of one map element onto another as two quoted absolute paths.
     */
    @Override
    public void onPerformDropOnMapElem(DsqlOperation operation, DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "drop");
        appendPath(buf, sourceMapElem);
        commaAndSpace(buf);
        appendPath(buf, targetMapElem);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Writes a call only when the dragged source is a DSQLMapElem, with the target offset as the
     * third argument.
     */
    @Override
    public void onPerformDropOnFragment(DsqlOperation operation, Object sourceElement, DSQLMapElem targetMapElem,
            int targetOffset) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        if (sourceElement instanceof DSQLMapElem) {
            DSQLMapElem sourceMapElem = (DSQLMapElem) sourceElement;
            call(buf, "dropOnFragment");
            appendPath(buf, sourceMapElem);
            commaAndSpace(buf);
            appendPath(buf, targetMapElem);
            commaAndSpace(buf);
            buf.append(targetOffset);
            closeNewLine(buf);
        }
        // For any other kind of source the buffer is still empty, so only the blank separator line
        // from end() is appended.
        appendToInput(buf.toString());
        end();
    }

    /**
     * Uses close rather than closeNewLine, so the only newline after "split(...);" comes from
     * end(). Unlike most recorded actions, this leaves no blank line after it.
     */
    @Override
    public void onSplitArray(DsqlOperation operation, DSQLMapArray arrayElem) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "split");
        appendPath(buf, arrayElem);
        close(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Same layout as onSplitArray, including the single trailing newline.
     */
    @Override
    public void onUnrollFromArray(DsqlOperation operation, DSQLMapArray arrayElem) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "unroll");
        appendPath(buf, arrayElem);
        close(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Deletion of elements is not scripted and only leaves the marker line.
     */
    @Override
    public void onDelete(DsqlOperation operation, DSQLMapElem... mapElements) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Delete");
    }

    /**
     * Records moveUp("<path>"); with close, so end() supplies the only newline.
     */
    @Override
    public void onMoveUp(DsqlOperation operation, DSQLMapElem mapElem) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "moveUp");
        appendPath(buf, mapElem);
        close(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onMoveDown(DsqlOperation operation, DSQLMapElem mapElem) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "moveDown");
        appendPath(buf, mapElem);
        close(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onDeleteLines(DsqlOperation operation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Delete Lines");
    }

    @Override
    public void onCommentLines(DsqlOperation operation, DSQLMapElem mapElem, int fromLineIndex, int toLineIndex) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Comment Lines");
    }

    @Override
    public void onRenameGroupAsAlias(DsqlOperation operation, DSQLMapElem mapElem, String oldName, String newName) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Rename Group As Alias");
    }

    @Override
    public void onRenameVariable(DsqlOperation operation, DSQLMapElem mapElem, String oldName, String newName) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Rename Variable");
    }

    @Override
    public void onSetRepresentation(DsqlOperation operation, SchemaExternalConstants.Representation representation,
            DSQLMap.Side side) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Set Representation");
    }

    @Override
    public void onEnableStreaming(DsqlOperation operation, DSQLMapElem mapElem) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Enable Streaming");
    }

    @Override
    public void onDisableStreaming(DsqlOperation operation, DSQLMapElem mapElem) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Disable Streaming");
    }

    /**
     * Writes createParamExpr("name"); and the name is escaped by appendString.
     */
    @Override
    public void onCreateParameterizedExpression(DsqlOperation operation, String name) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "createParamExpr");
        appendString(buf, name);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onChangeParameterizedExprName(DsqlOperation operation, String oldName, String newName) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "changeParamExprName");
        appendString(buf, oldName);
        commaAndSpace(buf);
        appendString(buf, newName);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onSetParameterizedExprDescription(DsqlOperation operation, String name, String description) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "setParamExprDescription");
        appendString(buf, name);
        commaAndSpace(buf);
        appendString(buf, description);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Each parameter is preceded by ", ", so an empty varargs array yields just the name. For
     * example, name "f" with "a" and "b" gives setParamExprParameters("f", "a", "b");
     */
    @Override
    public void onSetParameterizedExprParams(DsqlOperation operation, String name, String... parameters) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "setParamExprParameters");
        appendString(buf, name);
        for (String parameter : parameters) {
            commaAndSpace(buf);
            appendString(buf, parameter);
        }
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onRenameParameterizedExprParameter(DsqlOperation operation, String name, String oldName, String newName) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "renameParamExprParameter");
        appendString(buf, name);
        commaAndSpace(buf);
        appendString(buf, oldName);
        commaAndSpace(buf);
        appendString(buf, newName);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Same argument layout as modifyFragment, but it identifies the expression by name instead of
     * by element path.
     */
    @Override
    public void onModifyParameterizedExprContent(DsqlOperation operation, String name, int start, int replaceLength,
            String newText) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "modifyParamExprContent");
        appendString(buf, name);
        commaAndSpace(buf);
        buf.append(start);
        commaAndSpace(buf);
        buf.append(replaceLength);
        commaAndSpace(buf);
        appendString(buf, newText);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onDeleteParamExprContentLines(DsqlOperation operation, String name, int fromLineIndex, int toLineIndex,
            DsqlScript script) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Delete Param Expr Content Lines");
    }

    @Override
    public void onCommentParamExprContentLines(DsqlOperation operation, String name, int fromLineIndex, int toLineIndex,
            DsqlScript script) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Comment Param Expr Content Lines");
    }

    /**
     * The first flag puts ", " only between names. An empty array writes the method name with
     * empty parentheses. Each definition contributes only its name.
     */
    @Override
    public void onDeleteParameterizedExpressions(DsqlOperation operation,
            DSQLParamExprDefinition... paramExprDefinitions) {

        if (!isActivated()) {
            return;
        }

        boolean first = true;
        StringBuilder buf = new StringBuilder();
        call(buf, "deletetParamExpressions");
        for (DSQLParamExprDefinition paramExprDef : paramExprDefinitions) {
            if (!first) {
                commaAndSpace(buf);
            }
            appendString(buf, paramExprDef.getName());
            first = false;
        }
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Records a re-indent of the named expression's content as a single-argument call.
     */
    @Override
    public void onIndentParamExprContent(DsqlOperation operation, String name) {

        if (!isActivated()) {
            return;
        }

        StringBuilder buf = new StringBuilder();
        call(buf, "indentParamExpr");
        appendString(buf, name);
        closeNewLine(buf);
        appendToInput(buf.toString());
        end();
    }

    @Override
    public void onPasteParamExpressions(DsqlOperation operation, DSQLParamExprDefinition... paramExprDefinitions) {

        if (!isActivated()) {
            return;
        }

        unsupportedOperationException("Paste Param Expr(s)");
    }

    /**
     * Only UNDONE and REDONE events write anything, as undo(); or redo();. Every other event type
     * falls through without output.
     */
    @Override
    public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {

        if (!isActivated()) {
            return;
        }

        switch (eventType) {
        case UNDONE:
            undo();
            break;
        case REDONE:
            redo();
            break;
        default:
            break;
        }
    }

    /**
     * Writes the fixed text "undo();", a newline, and then the blank separator from end().
     */
    protected void undo() {

        StringBuilder buf = new StringBuilder();
        buf.append("undo();");
        newLine(buf);
        appendToInput(buf.toString());
        end();
    }

    /**
     * Mirror of undo with the text "redo();".
     */
    protected void redo() {

        StringBuilder buf = new StringBuilder();
        buf.append("redo();");
        newLine(buf);
        appendToInput(buf.toString());
        end();
    }

    protected void newLine(StringBuilder buf) {

        buf.append("\n");
    }

    protected void space(StringBuilder buf) {

        buf.append(" ");
    }

    protected void comma(StringBuilder buf) {

        buf.append(",");
    }

    protected void commaAndSpace(StringBuilder buf) {

        comma(buf);
        space(buf);
    }

    /**
     * Opens a call by writing the name and "(". checkMappings passes a name that itself contains
     * "(", which is why it closes with close(2, buf).
     */
    protected void call(StringBuilder buf, String methodName) {

        buf.append(methodName);
        buf.append("(");
    }

    protected void close(StringBuilder buf) {

        buf.append(");");
    }

    /**
     * Writes nbr closing parentheses followed by one ";". For nbr 2 this gives "));", and for nbr
     * 0 it gives ";" alone.
     */
    protected void close(int nbr, StringBuilder buf) {

        for (int i = 0; i < nbr; i++) {
            buf.append(")");
        }
        buf.append(";");
    }

    protected void closeNewLine(StringBuilder buf) {

        close(buf);
        newLine(buf);
    }

    protected void closeNewLine(int nbr, StringBuilder buf) {

        close(nbr, buf);
        newLine(buf);
    }

    /**
     * Resolves the element's absolute path through the editor's path service and writes it as an
     * escaped, quoted literal.
     */
    protected void appendPath(StringBuilder buf, DSQLMapElem mapElem) {

        String path = editor.getDsqlMapElemPaths().getAbsolutePath(mapElem);
        appendString(buf, path);
    }

    protected void appendString(StringBuilder buf, String str) {

        appendString(buf, str, false);
    }

    /**
     * When multiline is true, the text is split on any line break. Each piece becomes its own
     * quoted literal; later pieces start on a new line after " + ", and every piece except the
     * last gets a \n escape. For example, "a\nb" becomes "a\n" then a newline, then + "b".
     * String.split drops trailing empty pieces, so a final line break leaves no empty literal.
     * Pieces are written without escape().
     */
    protected void appendString(StringBuilder buf, String str, boolean multiline) {

        if (multiline) {
            // one string literal per line, concatenated with " + "
            String[] lines = str.split("\\R");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (i > 0) {
                    buf.append("\n");
                    buf.append(" + ");
                }
                buf.append("\"");
                buf.append(line);
                if (i < lines.length - 1) {
                    buf.append("\\n");
                }
                buf.append("\"");
            }
        } else {
            // The single-line form passes the text through escape, so embedded line breaks and
            // tabs become two-character escape sequences.
            buf.append("\"");
            buf.append(escape(str));
            buf.append("\"");
        }
    }

    /**
     * Line endings are normalized first, with CRLF before a lone CR, so that "\r\n" becomes one \n
     * escape and not two. Tabs and newlines are then written as backslash-t and backslash-n. For
     * example, "a\r\nb\tc" gives a\nb\tc. Only line breaks and tabs are rewritten.
     */
    protected String escape(String str) {

        String result = str.replaceAll("\r\n", "\n");
        result = result.replaceAll("\r", "\n");
        result = result.replaceAll("\t", "\\\\t");
        result = result.replaceAll("\n", "\\\\n");
        return result;
    }

    /**
     * Writes the type as a qualified FragmentType constant name. A value not listed in the switch
     * writes nothing.
     */
    protected void appendFragmentType(StringBuilder buf, DsqlFragments.FragmentType type) {

        switch (type) {
        case MODEL:
            buf.append("FragmentType.MODEL");
            break;
        case VIRTUAL:
            buf.append("FragmentType.VIRTUAL");
            break;
        case VIRTUAL_ROOT:
            buf.append("FragmentType.VIRTUAL_ROOT");
            break;
        case VIRTUAL_NESTED:
            buf.append("FragmentType.VIRTUAL_NESTED");
            break;
        default:
            break;
        }
    }

    /**
     * Replacing zero characters at the current length inserts at the end of the document. A
     * BadLocationException is rethrown unchecked together with the text that failed.
     */
    protected void appendToInput(String str) {

        try {
            input.replace(input.getLength(), 0, str);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException("Cannot append " + str, e);
        }
    }

    /**
     * Adds the newline that separates one recorded action from the next.
     */
    protected void end() {

        appendToInput("\n");
    }

    /**
     * Writes a plain marker line rather than a call, naming the operation that could not be
     * scripted.
     */
    protected void unsupportedOperationException(String op) {

        appendToInput("UnsupportedOperationException: " + op + "\n");
    }

    /**
     * A mapped element yields one assertTrue(areMapped("<left>","<elem>")); line for each mapping
     * element; note the comma has no following space. An unmapped element yields
     * checkNoMapping("<elem>");. No end() call follows, so check lines are not separated by blank
     * lines.
     */
    protected void checkMappings(DSQLMapElem mapElem) {

        StringBuilder buf = new StringBuilder();
        if (editor.getDsqlMapping().isMapped(mapElem)) {
            List<DsqlMappingElement> mappingElements = editor.getDsqlMapping().getMappingElements(mapElem);
            for (DsqlMappingElement mappingElement : mappingElements) {
                DSQLMapElem leftMappedElement = mappingElement.getLeftMappedElement();
                call(buf, "assertTrue(areMapped");
                appendPath(buf, leftMappedElement);
                comma(buf);
                appendPath(buf, mapElem);
                closeNewLine(2, buf);
            }
        } else {
            call(buf, "checkNoMapping");
            appendPath(buf, mapElem);
            closeNewLine(buf);
        }
        appendToInput(buf.toString());
    }

    /**
     * Uses the elements that the operation reports for its DONE event. A multi-element operation
     * checks each of them, while a single-element operation checks its element only when it is not
     * null.
     */
    protected void checkFragmentsIfNeeded(DsqlOperation operation) {

        if (isCheckFragments()) {
            if (operation.isMultiDsqlMapElem(OperationEventType.DONE)) {
                List<DSQLMapElem> mapElems = operation.getMapElements(OperationEventType.DONE);
                for (DSQLMapElem mapElem : mapElems) {
                    checkFragment(mapElem);
                }
            } else {
                final DSQLMapElem mapElem = operation.getDSQLMapElem(OperationEventType.DONE);
                if (mapElem != null) {
                    checkFragment(mapElem);
                }
            }
        }
    }

    protected void checkFragmentIfNeeded(DSQLMapElem mapElem) {

        if (isCheckFragments()) {
            checkFragment(mapElem);
        }
    }

    /**
     * Writes checkFragment with the element's current fragment text when it has one, and
     * checkNoFragment with just the path when it does not.
     */
    protected void checkFragment(DSQLMapElem mapElem) {

        StringBuilder buf = new StringBuilder();
        if (mapElem.hasDsqlFragment()) {
            call(buf, "checkFragment");
            appendPath(buf, mapElem);
            commaAndSpace(buf);
            appendString(buf, mapElem.getDsqlFragment());
            closeNewLine(buf);
        } else {
            call(buf, "checkNoFragment");
            appendPath(buf, mapElem);
            closeNewLine(buf);
        }
        appendToInput(buf.toString());
    }

    /**
     * Same element selection as checkFragmentsIfNeeded, but it checks VIRTUAL fragments and asks
     * for descendants to be checked too.
     */
    protected void checkVirtualFragmentsIfNeeded(DsqlOperation operation) {

        if (isCheckVirtualFrags()) {
            if (operation.isMultiDsqlMapElem(OperationEventType.DONE)) {
                List<DSQLMapElem> mapElems = operation.getMapElements(OperationEventType.DONE);
                for (DSQLMapElem mapElem : mapElems) {
                    checkVirtualFragment(mapElem, true);
                }
            } else {
                final DSQLMapElem mapElem = operation.getDSQLMapElem(OperationEventType.DONE);
                if (mapElem != null) {
                    checkVirtualFragment(mapElem, true);
                }
            }
        }
    }

    /**
     * The element itself is always checked. Its descendants are visited only when checkChildren is
     * requested and the element has a complex root virtual fragment; selectionChanged passes
     * false.
     */
    protected void checkVirtualFragment(DSQLMapElem mapElem, boolean checkChildren) {

        checkVirtualFrag(mapElem);
        if (checkChildren && checkChildren(mapElem)) {
            checkVirtualFragmentsInChildren(mapElem);
        }
    }

    /**
     * Queries the fragment service for the VIRTUAL type, and includes the type constant in both
     * the checkFragment and the checkNoFragment form.
     */
    protected void checkVirtualFrag(DSQLMapElem mapElem) {

        StringBuilder buf = new StringBuilder();
        if (editor.getDsqlFragments().hasFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL)) {
            call(buf, "checkFragment");
            appendPath(buf, mapElem);
            commaAndSpace(buf);
            appendFragmentType(buf, DsqlFragments.FragmentType.VIRTUAL);
            commaAndSpace(buf);
            appendString(buf, editor.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL));
            closeNewLine(buf);
        } else {
            call(buf, "checkNoFragment");
            appendPath(buf, mapElem);
            commaAndSpace(buf);
            appendFragmentType(buf, DsqlFragments.FragmentType.VIRTUAL);
            closeNewLine(buf);
        }
        appendToInput(buf.toString());
    }

    /**
     * Returns true only when a VIRTUAL_ROOT fragment exists and the fragment model reports its
     * root virtual fragment as complex. Every other case returns false.
     */
    protected boolean checkChildren(DSQLMapElem mapElem) {

        if (editor.getDsqlFragments().hasFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL_ROOT)) {
            FragmentModel fragmentModel = editor.getDsqlFragments().getFragmentModel(mapElem);
            return fragmentModel.getRootVirtualFragment().isComplex();
        }
        return false;
    }

    /**
     * Walks depth-first in pre-order, so each child's line comes before the lines of its own
     * children.
     */
    protected void checkVirtualFragmentsInChildren(DSQLMapElem mapElem) {

        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            for (DSQLMapElem child : DSQLMapModelUtils.getChildren(mapElem)) {
                checkVirtualFrag(child);
                checkVirtualFragmentsInChildren(child);
            }
        }
    }

    /**
     * VIRTUAL errors take precedence: when the element has fragment errors and some are of the
     * VIRTUAL type, those are reported; otherwise the MODEL ones are. A parser exception gives at
     * most one line, and each mapping exception gives its own line. If errors exist but neither
     * kind is present, nothing is appended.
     */
    protected void checkErrors(DSQLMapElem mapElem) {

        StringBuilder buf = new StringBuilder();
        if (editor.getDsqlFragments().hasFragmentErrors(mapElem)) {
            DsqlFragments.FragmentType errorType = DsqlFragments.FragmentType.MODEL;
            if (editor.getDsqlFragments().hasFragmentErrors(mapElem, DsqlFragments.FragmentType.VIRTUAL)) {
                errorType = DsqlFragments.FragmentType.VIRTUAL;
            }
            FragmentErrors fragmentErrors = editor.getDsqlFragments().getFragmentErrors(mapElem, errorType);
            if (fragmentErrors.hasParserException()) {
                FragmentParserException parserException = fragmentErrors.getParserException();
                call(buf, "checkParsingException");
                appendPath(buf, mapElem);
                commaAndSpace(buf);
                appendFragmentType(buf, errorType);
                commaAndSpace(buf);
                appendString(buf, parserException.getFragmentError());
                closeNewLine(buf);
            }
            if (fragmentErrors.hasMappingExceptions()) {
                List<DsqlMappingException> mappingExceptions = fragmentErrors.getMappingExceptions();
                for (DsqlMappingException mappingException : mappingExceptions) {
                    call(buf, "checkMappingException");
                    appendPath(buf, mapElem);
                    commaAndSpace(buf);
                    appendFragmentType(buf, errorType);
                    commaAndSpace(buf);
                    appendString(buf, mappingException.getMessage());
                    closeNewLine(buf);
                }
            }
        } else {
            call(buf, "checkNoError");
            appendPath(buf, mapElem);
            closeNewLine(buf);
        }
        appendToInput(buf.toString());
    }

    /**
     * Not gated by activated. Acts only on a single selected DSQLMapElem and writes lines in a
     * fixed order: fragment, virtual fragment of that element alone, mappings, then errors.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {

        if (!isCheckFragments() && !isCheckVirtualFrags() && !isCheckMappings() && !isCheckErrors()) {
            return;
        }
        IStructuredSelection structuredSelection = event.getStructuredSelection();
        if (structuredSelection.size() == 1) {
            Object selectedElem = structuredSelection.getFirstElement();
            if (selectedElem instanceof DSQLMapElem) {
                DSQLMapElem mapElem = (DSQLMapElem) selectedElem;
                if (isCheckFragments()) {
                    checkFragment(mapElem);
                }
                if (isCheckVirtualFrags()) {
                    checkVirtualFragment(mapElem, false);
                }
                if (isCheckMappings()) {
                    checkMappings(mapElem);
                }
                if (isCheckErrors()) {
                    checkErrors(mapElem);
                }
            }
        }
    }

    /**
     * Generates the script first, then writes genDsqlScriptAndCheck(map, <config>, with the script
     * as a multi-line literal starting on the next line. Not gated by activated, and no end()
     * separator follows.
     */
    public void genDsqlScriptAndCheck() {

        String script = genDsqlScript();
        StringBuilder buf = new StringBuilder();
        call(buf, "genDsqlScriptAndCheck");
        buf.append("map");
        commaAndSpace(buf);
        // This constructor text matches the configuration that genDsqlScript builds; changing one
        // without the other makes the written call name different settings from those that
        // produced the script.
        buf.append("new DsqlScriptGenConfig(true, \"  \", false, true)");
        comma(buf);
        newLine(buf);
        appendString(buf, script, true);
        closeNewLine(buf);
        appendToInput(buf.toString());
    }

    /**
     * Builds a generator with that same configuration and an info provider backed by the editor.
     * It generates from the editor's current map with a no-op progress monitor and returns only
     * the script text.
     */
    protected String genDsqlScript() {

        DsqlScriptGenerator dsqlGenerator = new DsqlScriptGenerator(new DsqlScriptGenConfig(true, "  ", false, true));
        dsqlGenerator.setDsqlMapInfoProvider(new DsqlMapServicesInfoProvider(editor));
        NullProgressMonitor monitor = new NullProgressMonitor();
        GeneratedScript generatedScript = dsqlGenerator.generate(editor.getDsqlMap(), false, monitor);
        return generatedScript.getScript();
    }

    /**
     * Releases nothing; the listener holds only references to the editor and the document.
     */
    public void dispose() {

    }
}
