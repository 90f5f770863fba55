package com.soldadex.tyte;

/**
 * Debug switches, toggled on the About screen. They are not persisted.
 */
public class AppConfig {
    /**
     * Shows ToastLog messages as toasts too.
     */
    public static boolean TOASTDEBUG = false;

    /**
     * Plays a sound whenever a new position is sent.
     */
    public static boolean LOCSOUNDS = false;
}
