/*
 * Defines the player service's remote interface together with its binder plumbing. A client gets a
 * Bridge from asInterface. Within the same process that is the Stub subclass itself, so calls go
 * straight to it. Otherwise it is a Proxy, which writes the interface token and arguments into a
 * parcel, sends them under a transaction code and reads back the result. On the service side
 * onTransact matches the code, checks the token, reads the arguments in the order the Proxy wrote
 * them, calls the abstract method and writes a no-exception header followed by any result. Both
 * halves share the codes, DESCRIPTOR and the readMusic/writeMusic format, so a change to one must
 * be mirrored in the other.
 */
package com.torriro.eq.booster.offline.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torriro.eq.booster.offline.music.bean.Music;

import java.util.List;

/**
 * Binder interface of the player service. Stub receives the calls, and Proxy sends them to a Stub
 * in another process.
 */
public interface Bridge extends IInterface {

    /**
     * Through a Proxy the list is sent with writeTypedList and rebuilt with createTypedArrayList,
     * so the receiver gets Music objects built from the parcel, not the caller's instances.
     */
    public void setPlaylist(List<Music> musicList) throws RemoteException;

    public List<Music> getPlaylist() throws RemoteException;

    public void setPlayIndex(int position) throws RemoteException;

    public void previous() throws RemoteException;

    public void next() throws RemoteException;

    public void togglePlay() throws RemoteException;

    public void seekTo(int position) throws RemoteException;

    public void stop() throws RemoteException;

    /**
     * Across processes the result goes through writeMusic and readMusic, so a service with no
     * current track hands back null.
     */
    public Music getCurrentMusic() throws RemoteException;

    /**
     * Sent with writeString and read with readString, so a null state arrives as null.
     */
    public String getCurrentState() throws RemoteException;

    public void setPlayMode(String mode) throws RemoteException;

    /**
     * Through a Proxy the receiver gets a Music rebuilt from the parcel, not the caller's object.
     */
    public void removeMusic(Music music) throws RemoteException;

    public void clear() throws RemoteException;

    public void playNext(Music music) throws RemoteException;

    public void addToQueue(Music music) throws RemoteException;

    public void addMusics(List<Music> musics) throws RemoteException;

    public int getAudioSessionId() throws RemoteException;

    /**
     * Carried as a long on both sides; reading it with any other width would misalign the rest of
     * the parcel.
     */
    public void setFadeDuration(long duration) throws RemoteException;

    public List<String> getMusicPaths() throws RemoteException;

    /**
     * Only the listener's binder travels, and onTransact turns it back into an IMusicPlayListener.
     */
    public void addPlayListener(IMusicPlayListener listener) throws RemoteException;

    public void removePlayListener(IMusicPlayListener listener) throws RemoteException;

    /**
     * Base class for the service-side implementation: a subclass supplies the Bridge methods, and
     * onTransact turns incoming transactions into calls on them.
     */
    abstract class Stub extends Binder implements Bridge {

        /**
         * Written as the token by every Proxy call, checked by enforceInterface and returned for
         * INTERFACE_TRANSACTION, so both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.torriro.eq.booster.offline.music.Bridge";
        /**
         * Proxy and onTransact use these same constants, so a code must never be reused for a
         * different call.
         */
        static final int TRANSACTION_setPlaylist = 1;
        static final int TRANSACTION_getPlaylist = 2;
        static final int TRANSACTION_setPlayIndex = 3;
        static final int TRANSACTION_previous = 4;
        static final int TRANSACTION_next = 5;
        static final int TRANSACTION_togglePlay = 6;
        static final int TRANSACTION_seekTo = 7;
        static final int TRANSACTION_stop = 8;
        static final int TRANSACTION_getCurrentMusic = 9;
        static final int TRANSACTION_getCurrentState = 10;
        static final int TRANSACTION_setPlayMode = 11;
        static final int TRANSACTION_removeMusic = 12;
        static final int TRANSACTION_clear = 13;
        static final int TRANSACTION_playNext = 14;
        static final int TRANSACTION_addToQueue = 15;
        static final int TRANSACTION_addMusics = 16;
        static final int TRANSACTION_getAudioSessionId = 17;
        static final int TRANSACTION_setFadeDuration = 18;
        static final int TRANSACTION_getMusicPaths = 19;
        static final int TRANSACTION_addPlayListener = 20;
        static final int TRANSACTION_removePlayListener = 21;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it and skip the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, and otherwise wraps it
         * in a Proxy. A null binder gives null.
         */
        public static Bridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // Gives an object only for a binder created in this process with a matching
                // attachInterface; for a remote binder it gives null and a Proxy is built.
                IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
                // A local object under this descriptor that is not a Bridge is not cast but
                // wrapped in a Proxy like a remote binder.
                return (localIInterface != null) && (localIInterface instanceof Bridge) ? (Bridge) localIInterface : new Stub.Proxy(obj);
            }
        }

        /**
         * Reads a Music written by writeMusic: a flag, where 0 means null, then the Music.
         */
        static Music readMusic(Parcel parcel) {
            // The flag is read first so the Music fields are consumed only when the writer sent
            // them; reading them after a 0 would swallow bytes of the next value.
            if (0 != parcel.readInt()) {
                return Music.CREATOR.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Counterpart of readMusic: a 1 followed by the Music's own fields, or a lone 0 for null,
         * so every Music argument or result can be null and still survive the trip.
         */
        static void writeMusic(Parcel parcel, Music music) {
            if (music != null) {
                parcel.writeInt(1);
                music.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case keeps one order: check the token, read the arguments, call the method,
            // then writeNoException before any result, because the Proxy reads the exception
            // header before the result.
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setPlaylist:
                    // enforceInterface rejects a parcel whose token is not DESCRIPTOR, so a call
                    // meant for another interface never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList gives null when the sender wrote a null list, so
                    // setPlaylist and addMusics can receive null.
                    this.setPlaylist(data.createTypedArrayList(Music.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Music> _result = this.getPlaylist();
                    reply.writeNoException();
                    // Read by Proxy.getPlaylist with createTypedArrayList after its readException;
                    // a null list comes back as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setPlayIndex:
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlayIndex(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_previous:
                    data.enforceInterface(DESCRIPTOR);
                    this.previous();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_next:
                    data.enforceInterface(DESCRIPTOR);
                    this.next();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_togglePlay:
                    data.enforceInterface(DESCRIPTOR);
                    this.togglePlay();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seekTo:
                    data.enforceInterface(DESCRIPTOR);
                    this.seekTo(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurrentMusic: {
                    data.enforceInterface(DESCRIPTOR);
                    Music _result = this.getCurrentMusic();
                    reply.writeNoException();
                    // A null current track goes out as a 0 flag, which readMusic in the Proxy
                    // turns back into null.
                    writeMusic(reply, _result);
                    return true;
                }
                case TRANSACTION_getCurrentState: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentState();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setPlayMode:
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlayMode(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeMusic:
                    data.enforceInterface(DESCRIPTOR);
                    // removeMusic, playNext and addToQueue all read their argument with readMusic,
                    // matching Proxy.callWithMusic, so each may receive null.
                    this.removeMusic(readMusic(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clear:
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_playNext:
                    data.enforceInterface(DESCRIPTOR);
                    this.playNext(readMusic(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addToQueue:
                    data.enforceInterface(DESCRIPTOR);
                    this.addToQueue(readMusic(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addMusics:
                    data.enforceInterface(DESCRIPTOR);
                    this.addMusics(data.createTypedArrayList(Music.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAudioSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setFadeDuration:
                    data.enforceInterface(DESCRIPTOR);
                    // readLong pairs with the writeLong in Proxy.setFadeDuration; any other read
                    // width would desynchronise the parcel.
                    this.setFadeDuration(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getMusicPaths: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getMusicPaths();
                    reply.writeNoException();
                    // Paired with createStringArrayList in Proxy.getMusicPaths.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_addPlayListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder was written by Proxy.callWithListener with writeStrongBinder and
                    // is turned back into an IMusicPlayListener here.
                    this.addPlayListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removePlayListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.removePlayListener(IMusicPlayListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to another process sends this very object.
            return this;
        }

        /**
         * Client-side Bridge that turns each method into a transaction on the remote binder it
         * wraps, and keeps no state beyond that binder.
         */
        private static class Proxy implements Bridge {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, which is what gets sent when this Proxy is
                // itself passed through a parcel.
                return this.remote;
            }

            /**
             * Sends a call whose arguments are already in data and waits for the reply (flags 0).
             * readException rethrows an exception raised by the receiver.
             */
            private void call(int code, Parcel data, Parcel reply) throws RemoteException {
                this.remote.transact(code, data, reply, 0);
                // Must run before any result is read, because onTransact writes the exception
                // header first; after a clean header the reply is positioned at the result.
                reply.readException();
            }

            /**
             * Sends a call without arguments or result. Both parcels are recycled in finally even
             * when transact throws.
             */
            private void call(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token has to come first in data, because enforceInterface in onTransact
                    // reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(code, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one Music in the writeMusic format for removeMusic, playNext and addToQueue,
             * so a null music reaches the receiver as null.
             */
            private void callWithMusic(int code, Music music) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Stub.writeMusic(_data, music);
                    call(code, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a typed list that onTransact reads with createTypedArrayList; used by
             * setPlaylist and addMusics.
             */
            private void callWithMusics(int code, List<Music> musics) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(musics);
                    call(code, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one int, used by setPlayIndex and seekTo, which onTransact reads back with
             * readInt.
             */
            private void callWithInt(int code, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    call(code, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private void callWithListener(int code, IMusicPlayListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder instead of calling asBinder on
                    // null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    call(code, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlaylist(List<Music> musicList) throws RemoteException {
                callWithMusics(TRANSACTION_setPlaylist, musicList);
            }

            @Override
            public List<Music> getPlaylist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(TRANSACTION_getPlaylist, _data, _reply);
                    // The list is built inside try while the reply is still live; the finally
                    // block recycles the parcels only after the return value exists.
                    return _reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayIndex(int position) throws RemoteException {
                callWithInt(TRANSACTION_setPlayIndex, position);
            }

            @Override
            public void previous() throws RemoteException {
                call(TRANSACTION_previous);
            }

            @Override
            public void next() throws RemoteException {
                call(TRANSACTION_next);
            }

            @Override
            public void togglePlay() throws RemoteException {
                call(TRANSACTION_togglePlay);
            }

            @Override
            public void seekTo(int position) throws RemoteException {
                callWithInt(TRANSACTION_seekTo, position);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop);
            }

            @Override
            public Music getCurrentMusic() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(TRANSACTION_getCurrentMusic, _data, _reply);
                    // Reads the flag written by writeMusic in onTransact, giving null when the
                    // service has no current track.
                    return Stub.readMusic(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(TRANSACTION_getCurrentState, _data, _reply);
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayMode(String mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null and onTransact reads the mode back with readString,
                    // so a null mode reaches setPlayMode as null.
                    _data.writeString(mode);
                    call(TRANSACTION_setPlayMode, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeMusic(Music music) throws RemoteException {
                callWithMusic(TRANSACTION_removeMusic, music);
            }

            @Override
            public void clear() throws RemoteException {
                call(TRANSACTION_clear);
            }

            @Override
            public void playNext(Music music) throws RemoteException {
                callWithMusic(TRANSACTION_playNext, music);
            }

            @Override
            public void addToQueue(Music music) throws RemoteException {
                callWithMusic(TRANSACTION_addToQueue, music);
            }

            @Override
            public void addMusics(List<Music> musics) throws RemoteException {
                callWithMusics(TRANSACTION_addMusics, musics);
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(TRANSACTION_getAudioSessionId, _data, _reply);
                    // Reads the int that onTransact writes right after the no-exception header.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFadeDuration(long duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(duration);
                    call(TRANSACTION_setFadeDuration, _data, _reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getMusicPaths() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    call(TRANSACTION_getMusicPaths, _data, _reply);
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPlayListener(IMusicPlayListener listener) throws RemoteException {
                callWithListener(TRANSACTION_addPlayListener, listener);
            }

            @Override
            public void removePlayListener(IMusicPlayListener listener) throws RemoteException {
                callWithListener(TRANSACTION_removePlayListener, listener);
            }
        }
    }


}
