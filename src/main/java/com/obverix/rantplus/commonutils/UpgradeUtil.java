/*
 * Downloads an APK from the URL given to the constructor and opens it with the package installer.
 * start() runs MyTask. onPreExecute shows the progress dialog, and doInBackground reads the
 * content length, then streams the body to a .tmp file in the external Download directory and
 * renames it, publishing percentages as it goes. onPostExecute toasts the outcome and dismisses
 * the dialog. Failure is signalled by the string "null", not a null reference, and the context
 * must be an ADBaseActivity for the toast casts.
 */
package com.obverix.rantplus.commonutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeUtil {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String mDownloadUrl;

	public UpgradeUtil(Context context, String apk_urls) {
		mContext = context;
		mDownloadUrl = apk_urls;
		mProgressDialog = new ProgressDialog(mContext);
		// Not cancelable, so it stays up until onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle("正在更新，请稍后...");
		// 展示为水平的进行条
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	public void start() {// 执行异步任务 下载文件
		ADDebugger.LogDeb("apk_url:" + mDownloadUrl);
		// A new task is created on each call, since an AsyncTask instance can execute only once.
		new MyTask().execute(mDownloadUrl);
	}

	// 打开文件进行安装
	private void openFile(File file) {
		Intent intent = new Intent();
		// Needed when the context is not an Activity, because starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public int getContentLength(Context context, String urlStr)
			throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 打开url连接
		// Requests an unencoded body so that the reported length matches the bytes read later. The
		// result is -1 when the server sends no length.
		conn.setRequestProperty("Accept-Encoding", "identity");
		try {
			return conn.getContentLength();// 获取文件总长度
		} finally {
			conn.disconnect();
		}
	}

	// 3个泛型变量 在这我们只传String进去,在doInBackground方法之前的变量
	class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();// 展示
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			int totalLength = 0;
			/**
			 * 存放的目录~~~~~~看官注意啦~~这只是在SD卡中的某个目录
			 */
			String savePath = Environment.getExternalStorageDirectory()
					+ "/Download";
			boolean complete = false; // 是否下载完成
			try {
				// On an exception totalLength stays 0, and a missing length comes back as -1.
				// Either value turns off progress updates below.
				totalLength = getContentLength(mContext, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}

			File file = new File(savePath, "rentplus.apk");
			if (file.isFile()) { // 如果有这个文件,先删除
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			try {
				// 目标路径是文件夹时无法保存，直接返回
				if (file.exists() && file.isDirectory()) {
					return "null";
				}
				file.getParentFile().mkdirs();
				// Data is written to the .tmp file and renamed only after the whole body is read,
				// so the final name never points at a partial download.
				File tmpFile = new File(file.getAbsolutePath() + ".tmp");
				BufferedOutputStream bos = null;
				InputStream is = null;
				HttpClient client = new DefaultHttpClient();

				try {
					HttpGet get = new HttpGet(params[0]);
					HttpResponse response = client.execute(get);
					int code = response.getStatusLine().getStatusCode();
					// A non-200 status returns before any file is created, and the finally block
					// still shuts the client down.
					if (code != 200)
						return "null";

					tmpFile.createNewFile();

					is = response.getEntity().getContent();// 逐字节的读取资源
					bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
					byte[] buf = new byte[4096];
					int count = is.read(buf);
					int size = 0;
					while (count != -1) {
						// The float cast keeps the ratio fractional: 2048 of 8192 bytes gives 100
						// * 0.25 = 25, whereas integer division would give 0 until the last chunk.
						size += count;
						// without a known length there is no percentage to show
						if (totalLength > 0)
							publishProgress(((int) (100 * ((float) size / totalLength))));
						bos.write(buf, 0, count);
						count = is.read(buf);
					}
					tmpFile.renameTo(file);
					complete = true;
				} catch (IOException e) {
					e.printStackTrace();
					// Rethrown so that the outer handler logs it and complete stays false, which
					// makes the task return "null".
					throw e;
				} finally {
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
					client.getConnectionManager().shutdown();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			if (complete) {
				return file.getAbsolutePath();// 返回文件路径
			} else {
				return "null";
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 在这个方法中我们拿到上面的result~就是APK文件所在的位置
			if (!result.equals("null")) {
				((ADBaseActivity) mContext).ADToastS("下载完成!");
				File file = mContext.getDatabasePath(result);
				openFile(file);
			} else {
				((ADBaseActivity) mContext).ADToastS("下载失败，请检查网络或与服务商联系!");
			}
			mProgressDialog.dismiss();
		}

	}

}
