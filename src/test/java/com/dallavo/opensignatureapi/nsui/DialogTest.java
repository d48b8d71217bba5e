/*
 * Loads a three-state dialog definition into NsUiManager and drives the dialog got for Start. It
 * moves between states by constant and by name, sets variables, and listens for a variable change.
 * Events are delivered on Dialog.eventThread, which has ended after destroy, as the last check
 * shows.
 */
package com.dallavo.opensignatureapi.nsui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dallavo.opensignatureapi.StandInPads;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class DialogTest {

    static final String DEFINITION = "<dialog>\n"
            + "  <state name=\"Start\" type=\"1\"><variable name=\"title\" value=\"Welcome\"/></state>\n"
            + "  <state name=\"Signing\" type=\"3\"><variable name=\"button\" value=\"none\"/></state>\n"
            + "  <state name=\"Done\" type=\"4\"/>\n"
            + "</dialog>\n";

    @Test
    void drivesADialogOnThePadThroughStatesVariablesAndEvents() throws Exception {
        StandInPads.start(); // its startup loads the library set, native stand-ins included
        NsUiManager manager = new NsUiManager(new ByteArrayInputStream(DEFINITION.getBytes()));
        try {
            Dialog dialog = manager.getDialog("Start");
            // getState returns a number. The test only compares these numbers and never relies on
            // their values.
            int start = dialog.getState();
            dialog.setVariable("title", "Hello");
            // Setting ST_RUNNING leads to the same state number that setting Signing by name gives
            // later.
            dialog.setState(Dialog.ST_RUNNING);
            int signing = dialog.getState();
            assertNotEquals(start, signing);
            dialog.setState("Start");
            assertEquals(start, dialog.getState());
            dialog.setState("Signing");
            assertEquals(signing, dialog.getState());
            // a second manager made before destroy reads its own definition
            assertEquals(start, new NsUiManager(new ByteArrayInputStream(DEFINITION.getBytes())).getDialog("Start").getState());

            List<String> events = new CopyOnWriteArrayList<String>();
            dialog.addEventListener("button", "none", events::add);
            Thread.sleep(700);
            dialog.setVariable("button", "accept");
            // Polls up to 50 times at 100 ms, 5 seconds in all, for the first event. The wait
            // after the loop gives a second event time to show up in the list, which must hold
            // accept alone.
            for (int i = 0; i < 50 && events.isEmpty(); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(700);
            assertEquals(Collections.singletonList("accept"), events);

            // An unknown state name and a variable that the current state, Signing, does not
            // define both throw NsUiException.
            assertThrows(NsUiException.class, () -> dialog.setState("Nowhere"));
            assertThrows(NsUiException.class, () -> dialog.setVariable("title", "not in this state"));
        } finally {
            manager.destroy();
        }
        // After destroy, the event thread has ended.
        assertFalse(Dialog.eventThread.isAlive());
    }
}
