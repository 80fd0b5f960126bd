/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.belvono.mono.model;

public class UpdateDailyEvent
{

}
