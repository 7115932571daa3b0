/*
 * Exposes the shared AndroidPlayerHostApiSetup singleton as the implicitly static constant api.
 */
package app.android.protocol;

public interface AndroidPlayerApiProvider {
   AndroidPlayerHostApiSetup api = AndroidPlayerHostApiSetup.INSTANCE;
}
