/*
 * Groups meows and entity items with current and previous package info.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class PackageResponse {
    public ArrayList<Meow> meows;
    public ArrayList<Entity> items;

    public PackageInfo cur_package;
    public PackageInfo pre_package;
}
