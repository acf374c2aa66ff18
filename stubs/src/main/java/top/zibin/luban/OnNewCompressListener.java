// Stand-in for the Luban image compressor's listener (shipped by PictureSelector's compress module,
// which the registry here does not serve).
package top.zibin.luban;

import java.io.File;

public interface OnNewCompressListener {
    void onStart();

    void onSuccess(String source, File compressFile);

    void onError(String source, Throwable e);
}
