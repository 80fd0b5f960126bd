/*
 * Pairs an image path with a chosen position. Equality and hashing use only imagePath, so two
 * entries for the same path with different positions count as equal in sets and lists. imagePath
 * must be non-null for equals and hashCode.
 */
package com.belvono.mono.model;

public class PhotoAlbum {
    public String imagePath;
    public int chosenPosition;


    public PhotoAlbum(String path, int chosenPosition) {
        this.imagePath = path;
        this.chosenPosition = chosenPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhotoAlbum)) {
            return false;
        }

        PhotoAlbum photoAlbum = (PhotoAlbum) o;
        return this.imagePath.equals(photoAlbum.imagePath);
    }

    @Override
    public int hashCode() {
        return this.imagePath.hashCode();
    }
}
