/*
 * Defines a listener with four playback callbacks that can be called across processes through
 * Android Binder. Stub is the receiving side: it unpacks each incoming transaction by its code and
 * calls the matching method, which a subclass implements. Proxy is the sending side: each call
 * writes the interface token and arguments to a Parcel, sends it under the same code and waits for
 * the reply. asInterface picks between the two, so callers use the listener the same way whether
 * it lives in their own process or another.
 */
package com.torriro.eq.booster.offline.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torriro.eq.booster.offline.music.bean.Music;

public interface IMusicPlayListener extends IInterface {


    public void onAudioSessionChanged(int sessionId) throws RemoteException;

    public void onProgressChanged(int progress, int max) throws RemoteException;

    public void onMusicChanged(Music music) throws RemoteException;

    public void onStateChanged(String state) throws RemoteException;

    abstract class Stub extends Binder implements IMusicPlayListener {

        /**
         * Proxy writes this token first and Stub checks it with enforceInterface, so a parcel
         * meant for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.torriro.eq.booster.offline.music.IMusicPlayListener";
        /**
         * Both Stub and Proxy read these constants, so each method keeps a single code on both
         * sides.
         */
        static final int TRANSACTION_onProgressChanged = 1;
        static final int TRANSACTION_onStateChanged = 2;
        static final int TRANSACTION_onMusicChanged = 3;
        static final int TRANSACTION_onAudioSessionChanged = 4;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface finds it
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMusicPlayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // Within the same process the object is returned directly and calls skip
                // parceling; otherwise a Proxy wraps the remote binder.
                IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
                return (localIInterface != null) && (localIInterface instanceof IMusicPlayListener) ? (IMusicPlayListener) localIInterface : new Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProgressChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is the current
                    // value and the second is the max, the order in which Proxy writes them.
                    this.onProgressChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onStateChanged(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMusicChanged:
                    data.enforceInterface(DESCRIPTOR);
                    Music _argOnMusicChanged;
                    // A non-zero flag means a Music follows; createFromParcel must read exactly
                    // what writeToParcel wrote.
                    if (0 != data.readInt()) {
                        _argOnMusicChanged = Music.CREATOR.createFromParcel(data);
                    } else {
                        _argOnMusicChanged = null;
                    }
                    this.onMusicChanged(_argOnMusicChanged);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAudioSessionChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onAudioSessionChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMusicPlayListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, whereas Stub returns itself.
                return this.remote;
            }

            @Override
            public void onProgressChanged(int current, int max) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(current);
                    _data.writeInt(max);

                    // Flags of 0 make this a blocking call that waits for the reply; readException
                    // then rethrows any exception the receiver reported.
                    this.remote.transact(TRANSACTION_onProgressChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onStateChanged(String state) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(state);

                    this.remote.transact(TRANSACTION_onStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onMusicChanged(Music music) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // a leading flag tells the receiver whether a Music follows
                    if (music != null) {
                        _data.writeInt(1);
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onMusicChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onAudioSessionChanged(int sessionId) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sessionId);

                    this.remote.transact(TRANSACTION_onAudioSessionChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }


        }
    }


}
