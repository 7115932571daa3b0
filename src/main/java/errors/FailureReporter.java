package errors;

import android.util.Log;

import app.android.errors.ThrowableDescriber;
import app.android.protocol.BridgeException;
import app.android.protocol.ErrorScope;
import app.android.protocol.FailureMessage;
import app.playback.ErrorMapper;
import app.playback.FailureDescription;

/**
 * The player plugin's error logger (built as FailureReporter(14), and as kind 4 for
 * ParticipantGroup). It logs failures that have no caller to go to, and turns a failure at a
 * channel boundary into the FailureMessage Dart receives.
 */
public final class FailureReporter implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public FailureReporter(int kind) {
        this.kind = kind;
    }

    /** Logs a failure that cannot be handed back to a caller. */
    public final void report(Throwable error) {
        // One fixed tag for every failure this reporter logs.
        Log.e("yl_player_android", "unhandled failure", error);
    }

    /** As a Function1 (ParticipantGroup's errorSink, kind 4): logs the Throwable it is given. */
    @Override
    public final Object invoke(Object error) {
        // A non-Throwable argument fails the cast instead of being logged.
        report((Throwable) error);
        return kotlin.Unit.INSTANCE;
    }

    /** The FailureMessage for error, scoped to the call that failed; the diagnostic id names the log entry. */
    public final FailureMessage describe(Throwable error, ErrorScope scope) {
        FailureDescription mapped = ErrorMapper.describe(error);
        String diagnosticId = new ThrowableDescriber(21).describe(error, null);
        return new FailureMessage(mapped.kind.category, mapped.code, mapped.message, mapped.retryable, scope, diagnosticId);
    }

    /** A command's failure as the BridgeException its channel replies with; one already mapped passes through. */
    public static BridgeException boundaryError(FailureReporter reporter, Throwable error) {
        // Passing a BridgeException through keeps its code and message from being mapped a second
        // time.
        if (error instanceof BridgeException) {
            return (BridgeException) error;
        }
        // Boundary failures are always scoped COMMAND.
        FailureMessage failure = reporter.describe(error, ErrorScope.COMMAND);
        return new BridgeException(failure.code, failure.message, failure);
    }
}
