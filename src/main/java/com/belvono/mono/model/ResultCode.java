/*
 * Wraps a numeric result r; isSuccess is true only when r is 0.
 */
package com.belvono.mono.model;

public class ResultCode
{

    public int r;

    public boolean isSuccess()
    {
        return r == 0 ? true : false;
    }
}
