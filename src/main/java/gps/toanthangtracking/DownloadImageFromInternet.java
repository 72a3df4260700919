/*
 * Fetches only urls[0] on a background thread, reads the whole response into memory and decodes it
 * from that byte array. The same bytes are what get saved, so the file holds the response as
 * received, not a re-encoded bitmap. savedPath is written by doInBackground and read by
 * onPostExecute, which runs after it on the UI thread. The toast therefore depends only on whether
 * the file write reached its end.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image. The picture goes into the given ImageView when there is one; with save set,
 * the downloaded bytes are also written to the app's Pictures folder under the URL's file name and
 * a toast tells where.
 */
public class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
    /**
     * Supplies the external files directory and the context for the toasts.
     */
    private Activity activity;
    /**
     * May be null; the bitmap is then only saved, and only when save is set.
     */
    private ImageView imageView;
    private boolean save;
    /**
     * Stays empty unless the file write finished; onPostExecute checks its length to choose
     * between the success and failure toasts.
     */
    private String savedPath = "";

    public DownloadImageFromInternet(Activity activity, ImageView imageView, boolean save) {
        this.activity = activity;
        this.imageView = imageView;
        this.save = save;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(urls[0]).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; otherwise only the first n bytes of the
            // buffer are valid.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] data = bytes.toByteArray();
            // decodeByteArray gives null for bytes that are not an image; then nothing is saved,
            // and with save set the failure toast follows.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            if (save && bitmap != null) {
                String filename = urls[0].substring(urls[0].lastIndexOf("/") + 1);
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                // Set only after the stream has closed without an exception.
                savedPath = file.getAbsolutePath();
            }
        } catch (Exception ex) {
            // If saving throws after a successful decode, bitmap keeps its value: the image is
            // still shown and the failure toast is raised.
            ex.getMessage();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }
        // With save off, no toast is shown in either outcome.
        if (save) {
            if (savedPath.length() > 0) {
                Toast.makeText(activity, activity.getString(R.string.download_image_saved, savedPath), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.download_image_fail, Toast.LENGTH_LONG).show();
            }
        }
    }
}
