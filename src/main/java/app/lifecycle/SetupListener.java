/*
 * Callback contract for setup: one hook configures with context, config and result; another
 * signals completion.
 */
package app.lifecycle;

import android.content.Context;
import app.common.ConfigBundle;
import app.setup.SetupResult;

public interface SetupListener {
    void onConfigure(Context context, ConfigBundle config, SetupResult result);
    void onSetupComplete(SetupResult result);
}
