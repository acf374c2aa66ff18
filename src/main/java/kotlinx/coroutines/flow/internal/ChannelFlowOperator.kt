/*
 * Base for flow operators that read an upstream flow and emit into a downstream collector. When no
 * buffer is requested, collect avoids a channel. An unchanged context collects in place, and a
 * change that keeps the dispatcher runs undispatched in the merged context. Otherwise it falls
 * back to ChannelFlow's producer coroutine. Subclasses supply only flowCollect, which every path
 * ends in.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * 将上游的值收集到给定的 [collector] 中。
     */
    abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // Fast-path: 未指定缓冲时，尽量不经通道直接收集
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            if (newContext == collectContext)
                return flowCollect(collector)
            // With the same dispatcher no thread switch is needed, so the context can be swapped
            // without launching a coroutine.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor])
                return collectWithContextUndispatched(collector, newContext)
        }
        // Slow-path: 创建协程并使用通道进行调度
        super.collect(collector)
    }

    suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext,
    ) {
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext)) {
            flowCollect(it)
        }
    }

    override suspend fun collectTo(scope: ProducerScope<T>) {
        // On the channel path, each value the subclass emits is sent into the producer scope.
        flowCollect(SendingCollector(scope))
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
