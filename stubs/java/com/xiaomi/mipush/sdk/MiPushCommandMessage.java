/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage, which no registry serves.
 * The result of a push command (register, alias, topic); the app reads nothing from it.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
}
