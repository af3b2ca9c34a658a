package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.io.File;

import org.apache.http.Header;

/**
 * The play/pause button of a ringtone. play(bean, listener) plays the ringtone on MPlayerManager's
 * shared player: a local file when the bean has one, else its preview in TEMP_RT (id.ring),
 * fetched once from the bean's fid (fetch). setPlaying only switches the icon.
 */
public class RtDetailPlayImageButton extends ImageButton {

	private static final String tag = RtDetailPlayImageButton.class.getSimpleName();

	/** Hears how a play request ended, on the main thread. */
	public interface PlayListener {
		void onPlayStart(MediaPlayer player);

		void onPlayFailed();
	}

	/** Counts play requests; a request that is no longer the latest does not start playing. */
	private static int sRequest;

	public RtDetailPlayImageButton(Context context) {
		this(context, null);
	}

	public RtDetailPlayImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPlaying(false);
	}

	public void setPlaying(boolean playing) {
		setImageResource(playing ? R.drawable.pause_img_btn : R.drawable.start_img_btn);
	}

	/** Hears where a ringtone's file is, on the main thread: null when it could not be fetched. */
	public interface FetchListener {
		void onFetched(File file);
	}

	/**
	 * Fetches the ringtone when needed and plays it from the start. The button is disabled while
	 * the preview downloads.
	 */
	public void play(final RtBean bean, final PlayListener listener) {
		final int request = ++sRequest;
		setEnabled(false);
		fetch(getContext(), bean, new FetchListener() {
			@Override
			public void onFetched(File file) {
				setEnabled(true);
				if (file != null) {
					startPlayer(request, file, listener);
				} else if (request == sRequest) {
					notifyFailed(listener);
				}
			}
		});
	}

	/**
	 * Finds bean's file on the device (its own path, the saved copy, or the preview), or
	 * downloads the preview from its fid into TEMP_RT as id.ring, the file DownRingTask saves.
	 */
	public static void fetch(Context context, final RtBean bean, final FetchListener listener) {
		File source = getPlayFile(bean);
		if (source != null) {
			listener.onFetched(source);
			return;
		}
		final File temp = bean.getDownLoadTempFile();
		if (temp == null || TextUtils.isEmpty(bean.fid)) {
			LogUtil.i(tag, "no file and no url for " + bean.id);
			listener.onFetched(null);
			return;
		}
		// The handler downloads into "<temp>_temp" and renames it to temp when complete, so an
		// existing temp is always a whole file.
		HttpClientSingleton.getInstance().get(context, bean.fid, new FileAsyncHttpResponseHandler(temp) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				listener.onFetched(file != null && file.exists() && file.length() > 0 ? file : null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				LogUtil.i(tag, "preview download failed: " + statusCode + " " + throwable);
				listener.onFetched(null);
			}
		});
	}

	/** A file already on the device for bean: its own path, the saved copy, or the preview. */
	private static File getPlayFile(RtBean bean) {
		if (!TextUtils.isEmpty(bean.filePath) && new File(bean.filePath).exists()) {
			return new File(bean.filePath);
		}
		File local = bean.getDownLoadFile();
		if (local != null && local.exists()) {
			return local;
		}
		File temp = bean.getDownLoadTempFile();
		if (temp != null && temp.exists() && temp.length() > 0) {
			return temp;
		}
		return null;
	}

	private void startPlayer(final int request, final File file, final PlayListener listener) {
		if (request != sRequest) {
			return;
		}
		// prepare() blocks, so the player is started off the main thread.
		new AsyncTaskNew<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				if (request != sRequest) {
					return null;
				}
				return MPlayerManager.play(file);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok == null || request != sRequest) {
					return;
				}
				if (ok) {
					if (listener != null) {
						listener.onPlayStart(MPlayerManager.getPlayer());
					}
				} else {
					notifyFailed(listener);
				}
			}
		}.execute();
	}

	private static void notifyFailed(PlayListener listener) {
		if (listener != null) {
			listener.onPlayFailed();
		}
	}
}
