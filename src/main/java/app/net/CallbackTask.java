/*
 * Runnable that carries a response's headers and body and passes them to the listener's onResponse
 * when run, doing nothing for a null listener; HttpRequester posts it to the main thread.
 */
package app.net;

import java.util.Map;

 public final class CallbackTask implements Runnable {
     public final HttpRequester.ResponseListener callback;
     public final Map headers;
     public final byte[] body;

     public CallbackTask(HttpRequester.ResponseListener callback, Map headers, byte[] body) {
         this.callback = callback;
         this.headers = headers;
         this.body = body;
     }

     @Override
     public void run() {
         if (callback != null) {
             callback.onResponse(headers, body);
         }
     }
 }
