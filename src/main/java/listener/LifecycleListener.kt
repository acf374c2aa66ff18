package listener

/**
 * Marks a connection module that follows the app's foreground and background (the heartbeat module,
 * whose interval may differ between them).
 */
interface LifecycleListener
