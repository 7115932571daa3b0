package app.common;

/**
 * The configuration handed to SetupListener.onConfigure. SetupListener has no implementation or
 * caller in the app, so nothing here is read or written.
 */
public final class ConfigBundle {
}
