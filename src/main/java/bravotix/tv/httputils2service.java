/*
 * Holds the process-wide state that httpjob depends on: _process_globals must run before the first
 * _download, since it creates the worker pool and takes the cache directory from
 * BA.applicationContext.
 */
package bravotix.tv;

import anywheresoftware.b4a.BA;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The app's HTTP service module: what all httpjobs share, the worker that runs their requests and the folder
// that keeps their answers until they are released.
public class httputils2service {
    public static ExecutorService _worker;
    public static String _tempfolder = "";

    public static String _process_globals() throws Exception {
        _worker = Executors.newCachedThreadPool();
        _tempfolder = BA.applicationContext.getCacheDir().toString();
        return "";
    }
}
