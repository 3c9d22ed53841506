package android.content;

import android.os.RemoteException;

/**
 * COMPILE-ONLY STAND-IN: the pre-API-28 signatures of the hidden clipboard service interface that
 * SecureClipboardHandler calls. The build deletes its class file before packaging and tests; at
 * run time the framework's own IClipboard is used.
 */
public interface IClipboard {
    ClipData getPrimaryClip() throws RemoteException;

    ClipData getPrimaryClip(String pkg) throws RemoteException;

    void setPrimaryClip(ClipData clip) throws RemoteException;

    void setPrimaryClip(ClipData clip, String pkg) throws RemoteException;

    boolean hasPrimaryClip() throws RemoteException;

    boolean hasPrimaryClip(String pkg) throws RemoteException;

    void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) throws RemoteException;

    void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener, String pkg) throws RemoteException;
}
