/*
 * Serializable holder for three version strings: current, update notes and minimum compatible.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    public String current_version;
    public String current_version_updates;
    public String min_compatible_version;

}
