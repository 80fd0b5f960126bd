/*
 * The result of an update check: an install url and a version string.
 */
package com.belvono.mono.model;

public class FirUpdateResponse {

    public String direct_install_url;
    public String version;
}
