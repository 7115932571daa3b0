// Stand-in for com.tekartik.sqflite.DatabaseTask (sqflite plugin). As in the plugin, the class and
// its runnable are package-private: code outside com.tekartik.sqflite cannot name them.
package com.tekartik.sqflite;

final class DatabaseTask {
    final Runnable runnable;

    DatabaseTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
