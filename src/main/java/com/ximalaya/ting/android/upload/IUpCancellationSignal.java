/*
 * Cancellation marker interface whose nested exception is an IOException.
 */
package com.ximalaya.ting.android.upload;

import java.io.IOException;

/**
 * 取消上传操作 CancellationSignal
 */
public interface IUpCancellationSignal {

    class CancellationException extends IOException{

    }

}
