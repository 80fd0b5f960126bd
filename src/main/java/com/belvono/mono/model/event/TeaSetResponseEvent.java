/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.belvono.mono.model.event;

public class TeaSetResponseEvent {

}
