/*
 * Pairs a boolean result with a raw, untyped Map set through the constructor.
 */
package com.belvono.mono.model;

import java.util.Map;

public class VideoParamResponse {
    public boolean result;
    public Map info;

    public VideoParamResponse(boolean r, Map v) {
        result = r;
        info = v;
    }
}
