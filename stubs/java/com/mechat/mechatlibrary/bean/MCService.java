/*
 * Stand-in for the MeChat support-chat SDK's MCService, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary.bean;

public class MCService {
}
