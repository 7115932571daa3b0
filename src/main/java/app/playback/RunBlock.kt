/*
 * Runs the stored suspend block and returns its result; the scope is ignored.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope

private class RunBlock(
    private val block: suspend () -> Any?,
) {
    suspend operator fun invoke(source: CoroutineScope): Any? {
        return block.invoke()
    }
}
