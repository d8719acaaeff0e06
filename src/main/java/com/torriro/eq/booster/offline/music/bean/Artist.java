/*
 * Plain data holder for an artist: its id and name strings.
 */
package com.torriro.eq.booster.offline.music.bean;

public final class Artist {
    public String id;
    public String name;
}
