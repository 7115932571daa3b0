/*
 * Exposes the shared AndroidDrmHostApiSetup singleton as the implicitly static constant api.
 */
package app.android.protocol;

public interface AndroidDrmApiProvider {
   AndroidDrmHostApiSetup api = AndroidDrmHostApiSetup.INSTANCE;
}
