package app.transition

import coil3.asDrawable
import coil3.asImage
import coil3.decode.DataSource
import coil3.request.ErrorResult
import coil3.request.ImageResult
import coil3.request.SuccessResult

/**
 * A [Transition] that crossfades from the target's current drawable to the image of the [ImageResult],
 * for both [SuccessResult] and [ErrorResult].
 *
 * @param target The target whose current drawable the crossfade starts from.
 * @param request The result of the current request.
 * @param durationMillis The duration of the crossfade animation in milliseconds.
 * @param preserveAlpha Passed to [CrossfadeDrawable] as `preferExactIntrinsicSize`.
 */
class CrossfadeTransition(
    private val target: TransitionTarget,
    private val request: ImageResult,
    val durationMillis: Int,
    val preserveAlpha: Boolean,
) : Transition {

    init {
        // A zero or negative duration is rejected at construction.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun execute() {
        // end is null when the result has no image. The start does not fade only for a success
        // whose placeholder was cached.
        val transitionDrawable = CrossfadeDrawable(
            start = target.drawable,
            end = request.image?.let { it.asDrawable(target.view.resources) },
            scale = request.request.scale,
            durationMillis = durationMillis,
            fadeStart = request !is SuccessResult || !request.isPlaceholderCached,
            preferExactIntrinsicSize = preserveAlpha
        )
        // Only success and error results are delivered; any other result type leaves the target
        // unchanged.
        when (request) {
            is SuccessResult -> target.onSuccess(transitionDrawable.asImage())
            is ErrorResult -> target.onError(transitionDrawable.asImage())
        }
    }

    /** A [Transition.Factory] implementation that creates [CrossfadeTransition] instances. */
    class CrossfadeFactory @JvmOverloads constructor(
        private val durationMillis: Int = 200,
        private val preserveAlpha: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        /**
         * Crossfade is used only for successful loads not served from the memory cache. Errors and
         * memory-cache hits use the default transition.
         */
        override fun create(target: TransitionTarget, request: ImageResult): Transition {
            if (request !is SuccessResult) {
                return Transition.Factory.DefaultTransitionFactory.create(target, request)
            }
            if (request.dataSource == DataSource.MEMORY_CACHE) {
                return Transition.Factory.DefaultTransitionFactory.create(target, request)
            }
            return CrossfadeTransition(target, request, durationMillis, preserveAlpha)
        }
    }
}
