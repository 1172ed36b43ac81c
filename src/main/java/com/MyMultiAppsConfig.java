/*
 * Supplies the scheme string that names the step file, saved as steps/<scheme>.txt under external
 * storage.
 */
package com;

/**
 * Names this app; StepRecorderImpl finds it by reflection to place its step file.
 */
public class MyMultiAppsConfig {

    public String getAppScheme() {
        return "ixvoroapps";
    }
}
