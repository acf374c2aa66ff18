/*
 * Delivers a PushRequest to the app. It builds a callback object by reflection, routes
 * response-type requests to the request manager, checks alias- or tag-targeted messages against
 * the current alias and tags, and otherwise hands the intent and callback to the core dispatcher.
 * handle returns the dispatch code, so the base node treats 0 as success and any other value as a
 * failure reported to its listener.
 */
package com.vivo.push.restructure.message.node;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.PushCore;
import com.vivo.push.restructure.PushEnvironment;
import com.vivo.push.restructure.message.PushRequest;
import com.vivo.push.restructure.request.RequestManager;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.PushLogger;
import com.vivo.push.util.TaskExecutor;

import java.lang.reflect.Constructor;

final class ClientDispatchNode extends AbstractMessageNode<PushRequest> {
    private int dispatch(PushRequest pushRequest) {
        // Runs before every other check, so even a response request fails with 2804 when no
        // callback can be built. A null request also ends here: getIntent throws inside
        // createCallback, which returns null.
        PushMessageCallback callback = createCallback(pushRequest);
        if (callback == null) {
            // no callback class could be created
            return 2804;
        }
        int failCode = 0;
        if (pushRequest != null && pushRequest.isRequestResponse()) {
            RequestManager.getInstance().handleResponse(pushRequest);
            return 0;
        }

        if (pushRequest != null) {
            int taskType = pushRequest.getTargetType();
            String taskContent = pushRequest.getTargetContent();

            // Target type 3 needs a non-empty alias equal to the target content. For example,
            // alias "a" with content "b" gives 2810. Type 4 needs the tag set to contain the
            // content; other types skip both checks.
            if (taskType == 3) {
                String alias = PushCore.getInstance().getAlias();
                if (TextUtils.isEmpty(alias) || !TextUtils.equals(alias, taskContent)) {
                    failCode = 2810;
                }
            } else if (taskType == 4) {
                if (!PushCore.getInstance().getTags().contains(taskContent)) {
                    failCode = 2811;
                }
            }

            if (failCode != 0) {
                // The error task is only queued; the code is returned at once so the base node
                // reports the failure.
                TaskExecutor.getInstance().execute(new DispatchErrorTask(this, taskType, taskContent));
                return failCode;
            }
        }

        try {
            return PushCore.getInstance().dispatchMessage(pushRequest.getIntent(), callback);
        } catch (Exception e) {
            // Any exception thrown while dispatching becomes 2808 instead of propagating through
            // the chain.
            return 2808;
        }
    }

    public ClientDispatchNode(PushRequest payload, MessageNodeListener listener) {
        super("ClientDispatchNode", payload, listener);
    }

    @Override
    public final int handle(PushRequest request) {
        return dispatch(request);
    }

    /**
     * Maps the context and intent action to a class name, then calls its public no-argument
     * constructor, so every dispatch gets a fresh callback. A missing class, a missing constructor
     * or a class that is not a PushMessageCallback is logged and yields null.
     */
    private static PushMessageCallback createCallback(PushRequest pushRequest) {
        try {
            Context context = PushEnvironment.getInstance().getContext();
            Intent intent = pushRequest.getIntent();
            Class<?> clazz = Class.forName(PushEnvironment.getInstance().getCallbackResolver()
                    .resolveCallbackClass(context, intent.getAction()));
            Constructor<?> c = clazz.getConstructor();
            return (PushMessageCallback)c.newInstance();
        } catch (Exception e) {
            PushLogger.logError("DispatchNode", "reflect e: ", e);
        }

        return null;
    }
}
