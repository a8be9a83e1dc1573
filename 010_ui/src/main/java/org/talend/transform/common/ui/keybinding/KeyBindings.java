/*
 * Runs JFace actions for key presses on one SWT control, looking them up in a map keyed by a key
 * value OR'ed with its modifier mask. The constructor installs a KeyDown listener that feeds
 * handleKey. setKeyBinding stores each letter under both its upper- and lower-case form so either
 * one matches, and a null action removes the binding. dispose detaches the listener and drops the
 * map, so it must be the last call.
 */
package org.talend.transform.common.ui.keybinding;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KeyBindings {

    private Control   control;
    private Map<Integer, IAction> keyActionMap = new HashMap<Integer, IAction>();
    private Listener keyListener;

    public KeyBindings( Control control ) {
        this.control = control;
        initListener();
    }

    private void initListener() {
        this.keyListener = event -> {
            switch( event.type ) {
                case SWT.KeyDown:
                    handleKey( event );
                    break;
            }
        };
        control.addListener( SWT.KeyDown, keyListener );
    }

    protected void handleKey( Event e ) {
        IAction action;
        if( e.keyCode != 0 ) {
            // A non-zero key code combined with the modifiers that were held forms the lookup key.
            action = getKeyBinding( e.keyCode | e.stateMask );
        } else {
            action = getKeyBinding( e.character | e.stateMask );
            // with Ctrl held, letters arrive as control characters; map them back to the letter
            if( action == null && (e.stateMask & SWT.CTRL) != 0 && e.character <= 31 ) {
                // Example: Ctrl+A arrives as character 1, and 1 + 64 gives 65, the code of 'A',
                // which setKeyBinding stored alongside 'a'.
                int c = e.character + 64;
                action = getKeyBinding( c | e.stateMask );
            }
        }
        if( action != null ) {
            action.run(); // swt, not awt!
        }
    }

    public void setKeyBinding( int key, IAction action ) {
        int modifier = key & SWT.MODIFIER_MASK;
        // Clears the modifier bits, keeping the low 16 bits and bit 24; a value with bit 24 set
        // lies above the last Unicode code point, so isDefined fails and the key is stored
        // unchanged below.
        int keyInt = key & 0x100ffff;
        char keyChar = (char) keyInt;
        if( !Character.isDefined( keyInt ) || !Character.isLetter( keyChar ) ) {
            if (action == null) {
                keyActionMap.remove( key );
            } else {
                keyActionMap.put( key, action );
            }
            return;
        }
        char ch = Character.toUpperCase( keyChar );
        // Example: 'a' with CTRL is stored under both 'A' | CTRL and 'a' | CTRL.
        int newKey = ch | modifier;
        if (action == null) {
            keyActionMap.remove( newKey );
        } else {
            keyActionMap.put( newKey, action );
        }
        ch = Character.toLowerCase( keyChar );
        newKey = ch | modifier;
        if (action == null) {
            keyActionMap.remove( newKey );
        } else {
            keyActionMap.put( newKey, action );
        }
    }

    public IAction getKeyBinding( int key ) {
        return keyActionMap.get( key );
    }

    public void dispose() {
        control.removeListener( SWT.KeyDown, keyListener );
        keyActionMap = null;
    }
}
