/*
 * Serializable song metadata: name, artist, lyrics, album cover image, audio URL and an integer
 * duration.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class MusicMetaModel implements Serializable {

    public String song_name;
    public ImageSubject album_cover;
    public String artist;
    public String lyrics;
    public String music_url;
    public int music_duration;
}
