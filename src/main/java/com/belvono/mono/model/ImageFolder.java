/*
 * Directory, name, first image path, selection flag and its PhotoAlbum list.
 */
package com.belvono.mono.model;

import java.util.List;

public class ImageFolder {
    public String dir;
    public String firstImagePath;
    public String name;
    public boolean isSelect;
    public List<PhotoAlbum> albumList;
}
