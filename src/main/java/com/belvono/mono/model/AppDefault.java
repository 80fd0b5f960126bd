/*
 * Serializable app-wide defaults from the server: the address, the script hash and URL, category
 * and rank lists, update and version info, and a phone registration flag. Two getters expose
 * version_info and phone_register next to the public fields.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class AppDefault implements Serializable {

    public String server_address;
    public String app_script_hash;
    public String app_script_url;
    public String weibo_mono_link;

    public List<ColumnItem> category_list;
    public List<ColumnItem> rank_list;
    public CategoryInfo category_info;

    public String morning_say_hello;

    public UpdateInfo update_info;

    public VersionInfo version_info;

    public boolean phone_register;

    public VersionInfo getVersion_info() {
        return version_info;
    }

    public boolean isPhone_register() {
        return phone_register;
    }
}
