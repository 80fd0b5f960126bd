/*
 * Plain model carrying whether a patch is needed, its URL and two integer versions.
 */
package com.belvono.mono.model;

public class PatchModel {

    public boolean need_patch;
    public String patch_url;
    public int patch_version;
    public int version_code;
}
