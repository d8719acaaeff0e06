/*
 * Plain data holder for a song list's id and title, with a debug string.
 */
package com.torriro.eq.booster.offline.music.bean;

public final class Songlist {
    public String id;
    public String title;

    @Override
    public String toString() {
        return "Songlist{id='" + this.id + '\'' + ", title='" + this.title + '\'' + '}';
    }
}
