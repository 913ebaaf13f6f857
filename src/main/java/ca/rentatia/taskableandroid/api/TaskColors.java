/*
 * Keeps the fixed set of five color schemes in one shared instance, built on first use, and finds
 * a scheme by name without regard to case.
 */
package ca.rentatia.taskableandroid.api;

import ca.rentatia.taskableandroid.R;

/**
 * Simple class for encapsulating the allowable color schemes for different task lists.
 */
public class TaskColors {

    private static TaskColors instance;
    public ColorScheme[] schemes = {
            new ColorScheme(this, "Blue", R.color.appBlue, R.color.appDarkBlue, R.color.appLightBlue),
            new ColorScheme(this, "Red", R.color.appRed, R.color.appDarkRed, R.color.appLightRed),
            new ColorScheme(this, "Green", R.color.appGreen, R.color.appDarkGreen, R.color.appLightGreen),
            new ColorScheme(this, "Purple", R.color.appPurple, R.color.appDarkPurple, R.color.appLightPurple),
            new ColorScheme(this, "Orange", R.color.appOrange, R.color.appDarkOrange, R.color.appLightOrange)
    };

    private TaskColors() {
    }

    public ColorScheme findScheme(String name) {
        for (ColorScheme scheme : schemes) {
            // Both names are upper-cased with the default locale, so blue matches Blue. An unknown
            // name returns null, and a null name throws.
            if (scheme.name.toUpperCase().equals(name.toUpperCase())) {
                return scheme;
            }
        }

        return null;
    }

    /**
     * Built on the first call and reused for every later one.
     */
    public static TaskColors getInstance() {
        if (instance == null) {
            instance = new TaskColors();
        }

        return instance;
    }

}
