/*
 * Playback modes with LOOP as the default. switchMode cycles SINGLE to LOOP to SHUFFLE and back to
 * SINGLE, and maps null to the default.
 */
package com.belvono.mono.model;

public enum PlayMode {
    SINGLE, LOOP, SHUFFLE;

    public static PlayMode getDefault() {
        return LOOP;
    }

    public static PlayMode switchMode(PlayMode mode) {
        if (mode == null) {
            return getDefault();
        }

        switch (mode) {
            case SINGLE:
                return LOOP;

            case LOOP:
                return SHUFFLE;

            case SHUFFLE:
                return SINGLE;

            // Not reached with the three declared constants, but it gives the switch a return
            // value on every path.
            default:
                return getDefault();
        }
    }
}
