// Stand-in for the host application's edition settings: not part of the plug-in.
package com.belteza.api;

public class SystemSettings {

    // Only test code sets this, by reflection.
    private static boolean professional = false;

    /**
     * The edition check; the stand-in's edition is not professional.
     */
    public static boolean isProfessional() {
        return professional;
    }
}
