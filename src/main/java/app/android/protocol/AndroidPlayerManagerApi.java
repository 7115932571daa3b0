package app.android.protocol;

/**
 * The Pigeon host API AndroidPlayerManagerApi: open creates a player and returns its snapshot.
 * AndroidPlayerManagerApiSetup binds it to its channel.
 */
public interface AndroidPlayerManagerApi {
   /**
    * Gives Java callers the Kotlin companion. Bind the API through its setUp.
    */
   AndroidPlayerManagerApiSetup Companion = AndroidPlayerManagerApiSetup.INSTANCE;

   PlayerSnapshot open(AndroidCreateRequest request);
}
