/*
 * Song record that can be passed between components as a Parcelable. All seven string fields are
 * written and read in one fixed order: id, title, author, pic, url, lrc, duration. clone makes a
 * field-by-field copy.
 */
package com.torriro.eq.booster.offline.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class Music implements Parcelable
{
    /**
     * Rebuilds songs through the Parcel constructor, so fields are read back in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Music> CREATOR;
    public String author;
    public String duration;
    public String id;
    public String lrc;
    public String pic;
    public String title;
    public String url;

    static {
        CREATOR = new Parcelable.Creator<Music>() {
            @Override
            public Music createFromParcel(final Parcel parcel) {
                return new Music(parcel);
            }

            @Override
            public Music[] newArray(final int size) {
                return new Music[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Music{id='" + this.id + '\'' + ", author='" + this.author + '\'' + ", title='" + this.title + '\'' + ", lrc='" + this.lrc + '\'' + ", pic='" + this.pic + '\'' + ", url='" + this.url + '\'' + '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match both readFromParcel and the Parcel constructor. Changing one
        // without the others shifts every field that follows, for example url would end up read
        // into lrc.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.lrc);
        dest.writeString(this.duration);
    }
    /**
     * Refills an existing instance from a parcel, in the same order that writeToParcel uses.
     */
    public void readFromParcel(final Parcel src) {
        this.id = src.readString();
        this.title = src.readString();
        this.author = src.readString();
        this.pic = src.readString();
        this.url = src.readString();
        this.lrc = src.readString();
        this.duration = src.readString();
    }

    public Music() {
    }

    protected Music(final Parcel source) {
        this.id = source.readString();
        this.title = source.readString();
        this.author = source.readString();
        this.pic = source.readString();
        this.url = source.readString();
        this.lrc = source.readString();
        this.duration = source.readString();
    }

    /**
     * Builds a new Music directly, without calling Object.clone. Strings are immutable, so copying
     * the references gives a copy that does not share any mutable state.
     */
    @Override
    public Music clone() {
        final Music music = new Music();
        music.id = id;
        music.title = title;
        music.author = author;
        music.pic = pic;
        music.url = url;
        music.lrc = lrc;
        music.duration = duration;
        return music;
    }
}
