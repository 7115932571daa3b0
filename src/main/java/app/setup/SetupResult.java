package app.setup;

/**
 * The result SetupListener's two callbacks pass along. SetupListener has no implementation or
 * caller in the app, so nothing here is read or written.
 */
public final class SetupResult {
}
