/*
 * Wraps one native dialog, identified by dialogId, and drives it through the Sopadd2cLibrary
 * SOPAD_UID calls. State and variable access first turns a state type or name into a native id,
 * then reads or writes through that id, and throws NsUiException whenever a native call returns
 * false. addEventListener keeps a list of listeners for each event name. For each new name it
 * starts a thread that polls the matching input variable, resets it to the default value and
 * passes any other value to the listeners. All those threads end together when the static
 * stopListenerThreads flag is set.
 */
package com.dallavo.opensignatureapi.nsui;

import com.dallavo.opensignatureapi.jna.sopad.Sopadd2cLibrary;
import com.sun.jna.Memory;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Dialog
{

    /**
     * State type codes: setState(int) and addEventListener turn them into native state ids through
     * getStateIdByType rather than passing them to the library directly.
     */
    public static final int ST_IDLE = 0;
    public static final int ST_PRELOADED = 1;
    public static final int ST_LOADED = 2;
    public static final int ST_RUNNING = 3;
    public static final int ST_FINISHED = 4;

    private NsUiManager nsUiManager;

    /**
     * Native handle passed as the first argument of every SOPAD_UID call made here.
     */
    private int dialogId;

    // used to stop the listener threads
    public static volatile boolean stopListenerThreads = false;
    // array of event listeners
    private volatile Hashtable<String, CopyOnWriteArrayList<EventListener>> eventListeners = new Hashtable<>();

    // logging
    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Static and shared by every Dialog, so it holds only the most recently started listener
     * thread and is overwritten each time any dialog registers a new event name.
     */
    public static Thread eventThread;

    public Dialog(NsUiManager nsUiManager, int dialogId) throws NsUiException
    {
        this.nsUiManager = nsUiManager;
        this.dialogId = dialogId;
        // Clears the static flag shared by all dialogs, so creating any Dialog also lets listener
        // threads of other dialogs that are still polling keep running.
        stopListenerThreads = false;
    }

    public Iterator<Resource> getAllResources()
    {
        return null;
    }

    public Resource getResource(String name)
    {
        return null;
    }

    public void loadResource(Resource nsUiResource)
    {
    }

    public Iterator<Element> getAllElements()
    {
        return null;
    }

    public Element getElement(String elementName)
    {
        return null;
    }

    public int getState() throws NsUiException
    {
        // The native call fills this holder, and its value is read only after the call reports
        // success.
        IntByReference stateIdByReference = new IntByReference();

        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_GetState(dialogId, stateIdByReference))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_GetState returned false");
        }

        return stateIdByReference.getValue();
    }

    public void setState(String stateName) throws NsUiException
    {
        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_SetState(dialogId, getStateIdByName(stateName)))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_SetState returned false");
        }
    }

    /**
     * The argument is a state type such as ST_RUNNING, not a native id; it is mapped through
     * getStateIdByType before the native call.
     */
    public void setState(int state) throws NsUiException
    {
        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_SetState(dialogId, getStateIdByType(state)))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_SetState returned false");
        }
    }

    /**
     * Looks the variable up in the dialog's current state, using getState's result as the state
     * id, so the same name can fail or resolve to a different variable once the state changes.
     */
    public void setVariable(String name, String value) throws NsUiException
    {
        IntByReference variableIdByReference = new IntByReference();

        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_StateGetVariableId(dialogId, getState(), new WString(name), variableIdByReference))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_StateGetVariableId returned false");
        }

        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_VariableSetValue(dialogId, variableIdByReference.getValue(), new WString(value)))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_VariableSetValue returned false");
        }
    }

    private int getStateIdByType(int stateType) throws NsUiException
    {
        IntByReference stateIdByReference = new IntByReference();

        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_GetStateIdByType(dialogId, stateType, stateIdByReference))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_GetStateIdByType returned false");
        }

        return stateIdByReference.getValue();
    }

    private int getStateIdByName(String stateName) throws NsUiException
    {
        IntByReference stateIdByReference = new IntByReference();

        if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_GetStateIdByName(dialogId, new WString(stateName), stateIdByReference))
        {
            throw new NsUiException("unknown", -1, "error", "SOPAD_UID_GetStateIdByName returned false");
        }

        return stateIdByReference.getValue();
    }

    /**
     * here we add an event listener on the dialog level. since there is always
     * one corresponding input varaible, the only way for making any action is
     * using event listeners, so we use one here.
     *
     * @param eventName
     * @param defaultValue
     * @param eventListener
     */
    public void addEventListener(String eventName, final String defaultValue, final EventListener eventListener) throws NsUiException
    {

        // A later listener for an already known name only joins the existing list, and the polling
        // thread already running for that name reaches it; no second thread or variable lookup
        // happens.
        if (eventListeners.containsKey(eventName))
        {
            eventListeners.get(eventName).add(eventListener);
        }
        else
        {

            IntByReference variableIdByReference = new IntByReference();

            // fetch input varialbe id first
            if (!Sopadd2cLibrary.INSTANCE.SOPAD_UID_StateGetVariableId(dialogId, getStateIdByType(Dialog.ST_RUNNING), new WString(eventName), variableIdByReference))
            {
                throw new NsUiException("unknown", -1, "error", "SOPAD_UID_StateGetVariableId returned false");
            }

            final int variableId = variableIdByReference.getValue();

            // now we create one worker thread
            eventThread = new Thread(new Runnable()
            {
                public void run()
                {

                    Memory resultText = null;
                    boolean read = false;
                    // wait for events
                    do
                    {
                        IntByReference reply = new IntByReference();
                        // Each outer pass starts again from a 1024-byte buffer.
                        int resultTextSize = 1024;
                        do
                        {
                            resultText = new Memory(resultTextSize);
                            // The buffer is passed together with its size, and the native call
                            // reports the length of the value through reply.
                            read = Sopadd2cLibrary.INSTANCE.SOPAD_UID_VariableGetValue(dialogId, variableId, resultText, resultTextSize,
                                reply);

                            // reset variable, unless a retry with a larger buffer still has to read it!
                            if (reply.getValue() <= resultTextSize) Sopadd2cLibrary.INSTANCE.SOPAD_UID_VariableSetValue(dialogId, variableId, new WString(defaultValue));
                            resultTextSize += 1024;
                            // small pause to free cpu
                            try
                            {
                                // Every read, including a retry with a larger buffer, is followed
                                // by a 500 ms pause, which sets how fast the thread polls.
                                Thread.sleep(500);
                            }
                            catch (InterruptedException e)
                            {
                                log.log(Level.FINE, e.getMessage(), e);
                            }
                            if (read) log.log(Level.FINE, resultText.getString(0, true));
                        }
                        // first loop through this while loop we may not have already the length of the string.
                        // so here we check for the required buffer length and raise it if necessarry.
                        // variableGetValue will return the length of the string if the buffer size was small enough
                        while ((reply.getValue() > resultText.size()) && !stopListenerThreads);
                        // we now got the label of the clicked button. so crawl map of listeners and fire them.
                        // the default value, always present on the input variable, and a failed
                        // read cause no event listeners to fire
                        if (read && !resultText.getString(0, true).equals(defaultValue))
                        {
                            for (EventListener eventListener : eventListeners.get(eventName))
                            {
                                eventListener.onEvent(resultText.getString(0, true));
                            }
                        }
                    }
                    while (!stopListenerThreads);
                }
            });

            // finally add event listener to loop array
            CopyOnWriteArrayList<EventListener> eventListenerList = new CopyOnWriteArrayList<>();
            eventListenerList.add(eventListener);
            eventListeners.put(eventName, eventListenerList);

            eventThread.start();
        }
    }

    /**
     * not supported, always throws
     *
     * @throws com.dallavo.opensignatureapi.nsui.NsUiException
     * @throws java.io.IOException
     */
    public void loadResource(String resourceName, String stateName, InputStream inputStream, String format) throws NsUiException, IOException
    {
        throw new NsUiException("unknown", -1, "error", "not supported at the moment");
    }

    /**
     * event listener interface, just one method
     */
    public interface EventListener
    {

        public void onEvent(String eventStateName);
    }
    
}
