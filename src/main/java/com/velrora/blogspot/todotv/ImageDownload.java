/*
 * Reads the URL extra on the main thread, copies the remote stream to a file on a worker thread,
 * and hands a single result message back to the main looper, which shows it in a toast and
 * finishes the activity. The file name is the URL path with its leading slash dropped and each
 * remaining slash turned into an underscore.
 */
package com.velrora.blogspot.todotv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the image at the "url" extra into the app's pictures folder, named after its path,
 * says where it went or that it failed, and finishes.
 */
public class ImageDownload extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		final File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String message;
				try {
					URL address = new URL(url);
					// For a path of /images/posters/x.jpg the name becomes images_posters_x.jpg;
					// an empty path makes substring(1) throw, which lands in the failure message.
					String name = address.getPath().substring(1).replace('/', '_');
					dir.mkdirs();
					File file = new File(dir, name);
					InputStream in = address.openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					message = "Saved to " + file.getPath();
				} catch (Exception e) {
					message = "Download failed : " + e.getMessage();
				}
				final String text = message;
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}).start();
	}
}
