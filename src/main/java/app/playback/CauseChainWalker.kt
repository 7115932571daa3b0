package app.playback

import java.util.Collections
import java.util.IdentityHashMap

/**
 * Yields [cause] and then each of its causes in turn, stopping at the end of
 * the chain, at a cause that was already yielded, or after a fixed depth.
 */
private suspend fun SequenceScope<Throwable>.causeChainWalker(cause: Throwable) {
  // Visited-throwable (identity) guard so a self-referential (`ex.cause ===
  // ex`) or otherwise cycle-closing chain cannot loop forever.
  val visited: MutableSet<Throwable> =
    Collections.newSetFromMap(IdentityHashMap())

  // Hard depth bound on top of the identity guard. We still stop immediately
  // when either the cause link is absent or the next cause was already visited.
  val maxCauseChainDepth: Int = 8

  var current: Throwable? = cause
  var counter: Int = 0
  // At most 8 throwables are yielded, counting cause itself, even if the chain is longer.
  while (counter < maxCauseChainDepth) {
    val next = current ?: return
    // add returns false for an instance already yielded, so a cycle ends the walk instead of
    // repeating.
    if (!visited.add(next)) return
    yield(next)
    current = next.cause
    counter++
  }
}

/** The cause chain of [error], [error] first, as [causeChainWalker] walks it. */
fun causeChain(error: Throwable): Sequence<Throwable> = sequence { causeChainWalker(error) }
