/*
 * Moves callback calls onto the thread of a given Handler by wrapping each result in a Delivery
 * and posting it there.
 */
package net.rentarex;

import android.os.Handler;

import com.ximalaya.ting.android.im.core.http.base.DataCallback;

import java.util.concurrent.Executor;

import okhttp3.Headers;

public class ResponseDispatcher {
    public final  Executor executor ;

    public ResponseDispatcher(final Handler handler){
        // This executor only posts to the handler, so deliveries run in posting order on that
        // handler's looper thread, never on the caller's thread.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        } ;
    }

    public void notifySuccess(DataCallback callback , Object data , Headers headers){
        // Success uses kind 0 and keeps the headers, but run passes only data to the callback.
        executor.execute(new Delivery(0 ,data ,callback,headers));
    }

    public void notifyError(int code , String message ,DataCallback callback){
        executor.execute(new Delivery(1,code,message,null,callback));
    }

    public class Delivery implements Runnable{
        public int kind ;// 1 :error ,  0 : success ;
        public int code ;
        public String message ;
        public DataCallback callback ;
        public Object data ;
        public   Headers headers ;

        public Delivery(int kind , Object data , DataCallback callback, Headers headers){
            this.kind = kind ;
            this.callback = callback ;
            this.data = data ;
            this.headers = headers;
        }

        public Delivery (int kind ,int code , String message ,Object data ,DataCallback callback){
            this.kind = kind ;
            this.code = code ;
            this.message = message ;
            this.callback = callback ;
            this.data = data ;
        }

        @Override
        public void run() {
            // A null callback makes the delivery do nothing, and any kind other than 0 is treated
            // as an error.
            if (callback == null ) return ;
            if (kind == 0 ){
                callback.onSuccess(data);
            }else {
                callback.onError(code , message);
            }
        }
    }

}
