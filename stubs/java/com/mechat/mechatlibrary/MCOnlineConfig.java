/*
 * Stand-in for the MeChat support-chat SDK's MCOnlineConfig, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
