/*
 * Reacts to audio focus changes by writing the player controller's focus fields directly. It then
 * launches a coroutine on the controller's control scope with the session identity, a new
 * generation number, the change and the earlier suspended flag. Changes are dropped when the
 * player is released, when media playback is not managed, or when there is no current session
 * identity. Equality and hashing rest on a function reference bound to the controller.
 */
package app.playback;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AudioFocusHandler {
    public final PlayerController player;

    public AudioFocusHandler(PlayerController player) {
        this.player = player;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AudioFocusHandler) || other == null) {
            return false;
        }
        // Handlers are compared through the function references each one builds over its own
        // player.
        return handleFocusChange().equals(((AudioFocusHandler) other).handleFocusChange());
    }

    // Function reference to the player's onAudioFocus, used for equality and hashing.
    public final FunctionReferenceImpl handleFocusChange() {
        return new FunctionReferenceImpl(1, this.player, PlayerController.class, "onAudioFocus", "onAudioFocus(Ldev/beltezo/yl_player_android/YlAudioFocusChange;)V", 0);
    }

    @Override
    public final int hashCode() {
        return handleFocusChange().hashCode();
    }

    public final void onAudioFocus(AudioFocusState change) {
        Intrinsics.checkNotNullParameter(change, "p0");
        if (this.player.released || !this.player.mediaPlaybackManaged) {
            return;
        }
        PreparedSession current = this.player.currentEntry;
        SessionIdentity identity = current == null ? null : current.identity;
        // A session without an identity has nothing to key the work against, so no state changes
        // and no generation bump happen.
        if (identity == null) {
            return;
        }
        // Read before the switch because several branches overwrite focusSuspended, and the
        // launched task needs the earlier value.
        boolean wasBuffering = this.player.focusSuspended;
        switch (change) {
            case GAIN -> {
                this.player.duckVolume = 1.0;
                this.player.focusSuspended = false;
            }
            case LOSS_TRANSIENT -> {
                this.player.focusSuspended = true;
                this.player.duckVolume = 1.0;
            }
            // Ducking only lowers the volume to 0.2 and leaves focusSuspended alone, so a duck
            // that follows a transient loss keeps playback suspended.
            case DUCK -> this.player.duckVolume = 0.2;
            // A permanent loss or noisy event cancels play intent entirely. If the controller is
            // suspended, it also records a resume intent of false for this identity.
            case LOSS, NOISY -> {
                this.player.focusSuspended = false;
                this.player.duckVolume = 1.0;
                this.player.playRequested = false;
                PlayerLease active = this.player.lease;
                if (active != null) {
                    active.playWhenReady = false;
                }
                if (Intrinsics.areEqual(this.player.pendingAutoplayKey, identity)) {
                    this.player.pendingAutoplayKey = null;
                }
                if (this.player.suspended) {
                    this.player.resumeIntent = new Pair(identity, Boolean.FALSE);
                }
            }
            // Only reached for an enum value that none of the branches above covers.
            default -> throw new NoWhenBranchMatchedException();
        }
        // Bump the generation so stale focus handlers can be recognised.
        final long generation = this.player.generation + 1;
        this.player.generation = generation;
        BuildersKt.launch(this.player.controlScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ApplyFocusChange(this.player, identity, generation, change, wasBuffering, null));
    }
}
