/*
 * Audio record mapped by the ORM annotations to the table audio. id is the primary key, set by the
 * app instead of generated, and stored in the column audio_id.
 */
package com.belvono.mono.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("audio")
public class Audio implements Serializable {

    public static final String AUDIO_ID = "audio_id";

    public String artist;
    public String song_name;
    public String group_name;

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(AUDIO_ID)
    public int id;

    public int meow_type;

    public int object_type;
}
