/*
 * Stand-in for the Rong IM chat SDK's MessageContent, which no registry serves.
 * The base of the message kinds (text, image).
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
