/*
 * Runs one HTTP GET on httputils2service's shared worker pool, saves a 2xx body as a temp file in
 * that service's folder, and records either _success or an _errormessage before posting jobdone
 * back through ba. _initialize must run before _download, because the worker thread uses ba.
 * _getstring and _getinputstream are only useful after a successful jobdone, and _release deletes
 * the saved file. The fields are written on the worker thread and read later by the jobdone
 * handler on the main looper.
 */
package bravotix.tv;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// The app's HTTP job: downloads a URL off the main thread into a file of httputils2service's folder, then
// raises jobdone with itself, on the main thread, to the sub that waits for it or else to the target's _jobdone.
public class httpjob {
    public String _jobname = "";
    public boolean _success;
    public String _errormessage = "";
    public Object _target;
    private BA ba;
    /**
     * Set only on the 2xx path, so after a failed request it stays null and _getstring or
     * _getinputstream then throws NullPointerException.
     */
    private java.io.File _file;

    public String _initialize(BA _ba, String _name, Object _target) throws Exception {
        ba = _ba;
        _jobname = _name;
        this._target = _target;
        return "";
    }

    public String _download(final String _link) throws Exception {
        httputils2service._worker.execute(() -> {
            try {
                HttpURLConnection _con = (HttpURLConnection) new URL(_link).openConnection();
                // Any status from 200 to 299 succeeds: 204 / 100 is 2, while 404 / 100 is 4 and
                // takes the error branch.
                if (_con.getResponseCode() / 100 == 2) {
                    _file = java.io.File.createTempFile("job", null, new java.io.File(httputils2service._tempfolder));
                    try (InputStream _in = _con.getInputStream()) {
                        // createTempFile has already made an empty file at this path, so without
                        // REPLACE_EXISTING Files.copy would fail with FileAlreadyExistsException.
                        Files.copy(_in, _file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    _success = true;
                } else {
                    // A missing file gives, for example, the code 404, the server's reason text
                    // and the link, while _success stays false.
                    _errormessage = _con.getResponseCode() + " " + _con.getResponseMessage() + ": " + _link;
                }
                _con.disconnect();
            } catch (Exception e) {
                // Connection and I/O failures, such as a refused connection, end here as the
                // exception's class and message, and _success stays false.
                _errormessage = e.toString();
            }
            // Posted whatever the outcome and after every field is set, so the handler must check
            // _success before reading the body.
            ba.raiseEventFromDifferentThread(this, null, 0, "jobdone", true, new Object[] {this});
        });
        return "";
    }

    public String _getstring() throws Exception {
        return new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8);
    }

    public File.InputStreamWrapper _getinputstream() throws Exception {
        // Each call opens a new stream on the saved file, and the caller must close it.
        return AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(), new FileInputStream(_file));
    }

    public String _release() throws Exception {
        // Null when no file was created, as after a refused connection; once the file is deleted,
        // _getstring can no longer read the body.
        if (_file != null)
            _file.delete();
        return "";
    }
}
