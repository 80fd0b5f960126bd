/*
 * Serializable record of where a song comes from, whose numeric type the two predicates compare
 * against private constants.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class MusicSourceProvider implements Serializable {

    private static final int NETEASE_MUSIC = 1;
    private static final int XIAMI_MUSIC = 2;

    public String name;
    /**
     * Only 1 and 2 are recognised by the predicates; any other value makes both of them return
     * false.
     */
    public int type;
    public String source_music_url;

    public boolean isNetEaseMusic() {
        return type == NETEASE_MUSIC;
    }

    public boolean isXiamiMusic() {
        return type == XIAMI_MUSIC;
    }
}
