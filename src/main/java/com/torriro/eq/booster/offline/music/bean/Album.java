/*
 * Plain data holder for an album: its id, name, author and pic strings.
 */
package com.torriro.eq.booster.offline.music.bean;

public final class Album {
    public String author;
    public String id;
    public String name;
    public String pic;
}
