package com.opera.common.logging;

import com.opera.common.HomescreenShortcuts;

/**
 * Defines operations used to manipulate application preferences.
 */
public class PrefsBridge {
    /**
     * Commits preference values.
     */
    public static void commitPrefs() {
        // Values passed to setPref are committed only by this separate call.
        HomescreenShortcuts.getInstance().commit();
    }

    /**
     * Gets specified eligible preference settings.
     *
     * @param index
     *            is numerical representation of the preference setting to get
     *
     * @return integer value of the specified preference setting
     */
    public static int getIntPref(int index) {
        // The index is passed on unchanged; its meaning is defined by HomescreenShortcuts.
        return HomescreenShortcuts.getInstance().getInt(index);
    }

    /**
     * Sets specified eligible preference settings.
     *
     * @param section
     *            is a string representation of the preference section to set
     * @param value
     *            is a string representation of the preference setting value to
     *            set
     */
    public static void setPref(String section, String value) {
        // A null value is ignored, leaving any existing setting as it is; the section is not
        // checked.
        if (value != null) {
            HomescreenShortcuts.getInstance().set(section, value);
        }
    }
}
