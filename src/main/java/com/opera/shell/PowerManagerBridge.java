/*
 * Connects page-load events to an optional system management class loaded by reflection, used only
 * when the browser.management property reads true or 1. isAvailable builds the shared instance,
 * which loads the class and calls Init with the current activity; PageLoadFinished and Destroy are
 * later called on it the same way. PageLoadSignaler also reads the static instance on the UI
 * thread.
 */
package com.opera.shell;

import android.content.Context;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class PowerManagerBridge {
    static PowerManagerBridge instance = null;
    private final String jarPath = "/system/framework/browsermanagement.jar";
    private final String managerClassName = "com.android.qualcomm.browsermanagement.BrowserManagement";
    private Class managerClass = null;
    private Object managerInstance = null;
    private Class[] initParamTypes = null;
    private Context[] initArgs = null;

    public PowerManagerBridge() {
    }

    public static boolean isAvailable() {
        // A live instance is reused without re-reading the property; after a failure instance is
        // null again, so the next call repeats the whole check.
        if(instance == null) {
            // instance must be assigned before isEnabledByProperty runs, because that method calls
            // loadManager on it.
            instance = new PowerManagerBridge();

            if(!isEnabledByProperty())
                instance = null;
        }

        return instance != null;
    }

    final void signalPageLoadFinished() {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemPowerManager::doSignalModemTimer");
        if(managerClass != null) {
            try {
                // The method is looked up on every signal; a missing method or any exception it
                // throws is only logged.
                Method method = managerClass.getMethod("PageLoadFinished", initParamTypes);
                method.invoke(managerInstance, initArgs[0]);
            } catch(Throwable e) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemPowerManager::SignalModemTimer: method not found: PageLoadFinished ");
            }
        }
    }

    public static void release() {
        LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemPowerManager::release");
        if(instance != null) {
            if(instance.managerClass != null) {
                try {
                    Method method = instance.managerClass.getMethod("Destroy", instance.initParamTypes);
                    method.invoke(instance.managerInstance, instance.initArgs[0]);
                } catch(Throwable e) {
                    LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemPowerManager::doDestroy: BrowserMgmt method not found: Destroy ");
                }
            }

            // Cleared whether or not Destroy succeeded, so a later isAvailable loads the manager
            // afresh.
            instance = null;
        }
    }

    public static void signalPageLoadAsync() {
        if (instance != null) {
            AppHelper.getActivity().runOnUiThread(new PageLoadSignaler());
        }
    }

    private static boolean isEnabledByProperty() {
        boolean result = false;
        Process p;
        boolean enabled = false;

        try {
            p = Runtime.getRuntime().exec("getprop browser.management");
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = reader.readLine();
            p.destroy();

            LogCategory.DEFAULT.log(LogLevel.DEBUG, "SystemPowerManager::init browser.management = " +
                    line);

            // Case is ignored, so TRUE or 1 enables it, while false, 0 or any other line does not.
            enabled = ((line.compareToIgnoreCase("true") == 0) ||
                    (line.compareToIgnoreCase("1") == 0));
        }
        catch (IOException e) {
        }

        if(enabled) {
            result = instance.loadManager();
        }
        return result;
    }

    private boolean loadManager() {
        boolean result = true;
        try {
            // The jar is loaded with the system class loader as parent, and newInstance needs a
            // public no-argument constructor.
            managerClass = new PathClassLoader(jarPath, ClassLoader.getSystemClassLoader()).loadClass(managerClassName);
            managerInstance = managerClass.newInstance();
            initParamTypes = new Class[1];
            initArgs = new Context[1];
            initParamTypes[0] = Context.class;
            // The activity is kept as the single Context argument and reused by every later
            // reflective call.
            initArgs[0] = AppHelper.getActivity();

            Method method = managerClass.getMethod("Init", initParamTypes);
            method.invoke(managerInstance, initArgs[0]);
        } catch(Throwable e) {
            // Clearing managerClass on any failure makes signalPageLoadFinished and release skip
            // reflection, and the false result drops the instance.
            managerClass = null;
            managerInstance = null;
            result = false;
            LogCategory.DEFAULT.log(LogLevel.DEBUG, String.format("SystemPowerManager::doInit() failure with %s", e.toString()));
        }
        return result;
    }
}
