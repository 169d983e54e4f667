// Replacement for the Luban image compressor (top.zibin.luban), written for this project: the callbacks of one compression.
package top.zibin.luban;

import java.io.File;

/** Called on the main thread: onStart before the work, then onSuccess or onError. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
