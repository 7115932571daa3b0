package app.playback;

import android.content.Context;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * The plugin's shared dependencies, made once per engine attachment: the application context, the
 * protected-view registry, the counter that numbers player sessions, the dispatcher the player
 * coroutines run on (the platform thread, where the Pigeon channels are served), and the one
 * audio-focus group that all players join.
 */
public final class ContextHolder {
    public final Context context;
    public final SessionRegistry store;
    public final CoroutineDispatcher dispatcher;
    /**
     * A plain long with no locking; only change it from the main dispatcher's thread.
     */
    public long counter;
    /**
     * The constructor does not set it, so it stays null until assigned.
     */
    public ParticipantGroup audioFocus;

    public ContextHolder(Context context, SessionRegistry store) {
        this.context = context;
        this.store = store;
        this.dispatcher = Dispatchers.getMain();
    }
}
