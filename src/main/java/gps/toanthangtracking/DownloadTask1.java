/*
 * Making an object is what starts the download, because the constructor stores its fields and then
 * executes the inner task. Each field must therefore be set before that last constructor line. The
 * inner task shows the dialog before the background step and publishes percentages from the read
 * loop to onProgressUpdate. onPostExecute closes the dialog and reports either the written file
 * or, with null, a failure.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into the app's Downloads folder as soon as it is made. The given progress
 * dialog shows the percentage while it runs and is closed at the end; a toast tells the result.
 */
public class DownloadTask1 {
    private Context context;
    private Activity activity;
    private String downloadUrl = "", downloadFileName = "";
    private ProgressDialog progressDialog;

    public DownloadTask1(Context context, Activity activity, String downloadUrl, String downloadFileName, ProgressDialog progressDialog) {
        this.context = context;
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
        this.progressDialog = progressDialog;

        // AsyncTask.execute must be called on the UI thread, so this constructor must be too.
        new DownloadingTask().execute();
    }

    private class DownloadingTask extends AsyncTask<Void, Integer, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips show when the caller has already shown the dialog.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            File outputFile = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(downloadUrl).openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // Any status other than 200 returns null before a file is created, which leads to
                // the failure toast.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // getContentLength is -1 when the server sends no length; then no progress is
                // published and the dialog keeps its first message.
                int total = c.getContentLength();
                // Opening a FileOutputStream truncates any earlier file with the same name.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[4096];
                int len, done = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is widened to long before the multiply so that done*100 cannot
                        // overflow an int on files over about 21 MB. For example, 1,500,000 of
                        // 3,000,000 bytes gives 50.
                        publishProgress((int) ((long) done * 100 / total));
                    }
                }
                fos.close();
                is.close();
                outputFile = file;
            } catch (Exception e) {
                e.getMessage();
                outputFile = null;
            }
            return outputFile;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                // values[0] is the percentage, inserted into the format string resource.
                progressDialog.setMessage(context.getString(R.string.download_file_progress, values[0]));
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // The dialog is dismissed on success and failure alike.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                Toast.makeText(activity, context.getString(R.string.download_file_saved, result.getAbsolutePath()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.download_file_fail, Toast.LENGTH_LONG).show();
            }
        }
    }
}
