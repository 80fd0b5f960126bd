/*
 * Pairs a name with a GPUImageFilterTools filter type; the constructor just stores both.
 */
package com.belvono.mono.model;

import com.belvono.mono.util.GPUImageFilterTools;

public class PhotoFilter {

    public String name;
    public GPUImageFilterTools.FilterType filterType;


    public PhotoFilter(String name, GPUImageFilterTools.FilterType type) {
        this.name = name;
        this.filterType = type;
    }

}
