// Stand-in for com.tekartik.sqflite.DatabaseWorkerPool (sqflite plugin): the pool that runs
// database tasks on worker threads.
package com.tekartik.sqflite;

public interface DatabaseWorkerPool {
    void start();

    void quit();

    void post(DatabaseTask task);
}
