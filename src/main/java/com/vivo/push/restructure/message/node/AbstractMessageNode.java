/*
 * Runs one step of a chain of message-handling nodes and passes control along a singly linked
 * list. start either runs process inline or hands the node to the task executor. process times
 * handle, records its fail code and elapsed milliseconds, then reports a failure to the listener,
 * starts the next node, or tells the listener the chain completed. The chain must be linked with
 * setNext before start is called on its head, because process reads mNext only after handle
 * returns. collectChain later reads each node's name, code and cost for reporting.
 */
package com.vivo.push.restructure.message.node;

import com.vivo.push.util.PushLogger;
import com.vivo.push.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class AbstractMessageNode<T> {
    /**
     * Next node in the chain; null marks the tail, where success ends in onChainCompleted instead
     * of another start.
     */
    private AbstractMessageNode mNext;
    private MessageNodeListener mNodeListener;
    protected T mNodePayload;
    /**
     * Stays -1 until process has run, so a node the chain never reached shows code -1 and cost -1
     * in toJson.
     */
    private long mCost = -1;

    /**
     * 失败码，用来记录节点的异常信息
     */
    private int mFailCode = -1;

    /**
     * 节点的名称
     */
    private String mName;

    /**
     * 处理节点中的具体业务逻辑
     *
     * @return 0 代表成功，否则失败
     */
    public abstract int handle(T t);

    /**
     * 是否异步执行
     */
    private boolean mCanAsync = false;

    public AbstractMessageNode(String nodeName, T nodePayload, MessageNodeListener nodeListener) {
        this.mName = nodeName;
        this.mNodePayload = nodePayload;
        mNodeListener = nodeListener;
    }

    private void process() {
        long s = System.currentTimeMillis();
        mFailCode = handle(mNodePayload);
        mCost = System.currentTimeMillis() - s;

        // A failing node stops the chain here, so every later node keeps its -1 code and cost.
        if (mFailCode != 0) {
            if (mNodeListener != null) {
                mNodeListener.onNodeFailed(this, mNodePayload, mFailCode);
            }
        } else if (mNext != null) {
            // On the inline path the next node runs inside this call, so the stack grows by one
            // process frame per node.
            mNext.start();
        } else {
            if (mNodeListener != null) {
                mNodeListener.onChainCompleted(mNodePayload);
            }
        }
    }

    public final void start() {
        if (mCanAsync) {
            TaskExecutor.getInstance().execute(new AsyncNodeTask(this));
        } else {
            process();
        }
    }

    public final void setNext(AbstractMessageNode next) {
        // Ignoring a self-link keeps a node from pointing at itself, which would make process and
        // collectChain repeat the same node.
        if (this != next) {
            this.mNext = next;
        }
    }

    public final void setCost(long cost) {
        mCost = cost;
    }

    /**
     * 收集节点链，返回json
     */
    public final JSONArray collectChain() {
        JSONArray jsonArray = new JSONArray();

        String json;
        AbstractMessageNode node = this;
        // Each entry is the node's JSON text, not a nested object. An exception ends the walk and
        // returns the entries gathered so far.
        while (node != null) {
            try {
                json = node.toJson();
                jsonArray.put(json);
                node = node.mNext;
            } catch (Exception e) {
                PushLogger.logException("AbstractMessageNodeMoni", e);
                break;
            }
        }

        return jsonArray;
    }

    public synchronized String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", mName);
            jsonObject.put("code", mFailCode);
            jsonObject.put("cost", mCost);
        } catch (Exception e) {
            PushLogger.logException("AbstractMessageNodeMoni", e);
        }

        return jsonObject.toString();
    }

    /**
     * Calls process on the given node directly, skipping the async check in start.
     */
    public static void processNode(AbstractMessageNode t) {
        t.process();
    }
}
