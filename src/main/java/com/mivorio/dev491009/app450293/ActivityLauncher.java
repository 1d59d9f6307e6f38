/*
 * Starts screens from a dispatching activity, either from a ready Intent or from a class name
 * under the app package. Activity classes go through ActivityTracker, which is reset and then
 * given a StartActivityTask; any other class is instantiated, and its runIntent methods are called
 * with the activity.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launch(Activity dispatchActivity, Intent intent) {
        ActivityTracker.reset();
        StartActivityTask task = new StartActivityTask(dispatchActivity, intent);
        ActivityTracker.execute(dispatchActivity, task);
    }

    public static void launchByName(Activity dispatchActivity,
                                    String className, final String title) {
        // The name is resolved relative to the app package: with package "com.example.app" and
        // name "Settings", Class.forName looks up "com.example.app.Settings".
        className = dispatchActivity.getPackageName() + "." + className;
        try {
            Class<?> type = Class.forName(className);
            if (Activity.class.isAssignableFrom(type)) {
                Intent intent = new Intent(dispatchActivity, type);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.reset();
                StartActivityTask task = new StartActivityTask(
                        dispatchActivity, intent);
                ActivityTracker.execute(dispatchActivity, task);
            } else {
                // This needs an accessible no-arg constructor; if lookup or construction fails,
                // the method returns quietly through the catch blocks below.
                Object object = type.newInstance();
                Method[] methods = type.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(object, dispatchActivity);
                        } catch (InvocationTargetException e) {
                            // just ignore method invoke exception
                        }
                    }
                }
            }
        } catch (@SuppressWarnings("unused") ClassNotFoundException e) {
            String msg = "Unknown class '" + className + "' for '" + title + "' activity.";
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
