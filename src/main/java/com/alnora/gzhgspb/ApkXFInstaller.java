/*
 * Lets the user switch tour playback between the offline speech engine (XFOFFLINE), recorded
 * true-voice audio (TRUEVOICE) and online speech (XFONLINE), fetching whatever the chosen mode
 * needs. dialogDownLoad shows a progress dialog and queues downLoadFile on a single-thread
 * executor; the worker reports through the handler with message codes 0 to 4. On success the
 * offline path renames the temporary APK and launches the package installer, while the true-voice
 * path renames and unzips the audio archive on another thread. Static flags such as
 * iCurrentChoice, PAUSE, IS_CANCLE and INSTALLE_SET_APK are shared by the dialogs, the worker and
 * the handler, so iCurrentChoice must be set before a download starts. dialogSetOk then stores the
 * mode under PlayModeKey and tells the TTS service to switch.
 */
package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

@SuppressLint({ "UseValueOf", "ResourceAsColor" })
public class ApkXFInstaller {
	// Owner of every dialog, toast, resource lookup and the install intent; set once in the
	// constructor.
	Activity mActivity;

	// 现在是离线模式
	public final static int XFOFFLINE = 1;
	// 现在是真人模式
	public final static int TRUEVOICE = 2;
	// 现在是讯飞模式
	public final static int XFONLINE = 3;

	// Byte divisors used by getAppSize to pick the K or M unit.
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * 1024;

	public static boolean INSTALLE_APK = false;
	// Cleared by startDownload and set when the warning dialog is confirmed; while it is false,
	// cancelling calls initDownDialog(true).
	public static boolean INSTALLE_SET_APK = false;
	// 当前模式选择
	public static int iCurrentChoice;
	// 点击模式后记录
	public static String PlayModeKey = "ChooseRadioButton";
	public static String ApkVersion = "ApkVersion";

	// Rebuilt by each dialogDownLoad call; handler cases 2, 3 and 4 dismiss it, so those messages
	// assume a download dialog has been created.
	public AlertDialog LoadDialog = null;

	private AlertDialog WarnDialog;

	private AlertDialog DownDialog;

	private AlertDialog SetOkDialog = null;

	// Set by the cancel button; handler case 2 reads it to choose between finishing the download
	// and deleting the leftover file, then resets it.
	public boolean IS_CANCLE = false;
	// One worker thread, so downloads run one at a time in the order queued; cancelling shuts it
	// down and nulls it, and dialogDownLoad creates a new one.
	static ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();

	// Filled from Content-Length, which is -1 when the server does not send it; the worker writes
	// both counters and the handler reads them for the progress display.
	private int intFileTotalSize = 0;
	private int DownedFileLength = 0;

	public static boolean IS_SET_TITLE = false;
	public static boolean CALL_DOWN_SUCESS = false;

	TextView radioButtonXF;
	RadioButton radioButtonTM;
	RadioGroup radioGroup;

	// Refreshed by changeTextColor; chooseDownEvent confirms offline mode directly only when this
	// is true.
	public static boolean BoolAlreadyDown = true;

	// 停止线程
	public static boolean PAUSE = false;

	// Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	// creates this object, which must therefore be the UI thread because every case touches views.
	// Codes: 0 start, 1 progress, 2 finished, 3 failure, 4 unzip done.
	public Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				progressDown.setMax(intFileTotalSize);
				tv_progress.setText("0%");
				break;
			case 1:
				progressDown.setProgress(DownedFileLength);
				if (intFileTotalSize > 0) {
					// With 512000 of 1024000 bytes the ratio is 0.5, giving "50%"; the guard above
					// skips the text when the size is unknown (-1) or zero.
					int x = (int) (((float) DownedFileLength / intFileTotalSize) * 100);
					tv_progress.setText(x + "%");
				}
				break;
			case 2:
				Log.e("zzy", "结束下载");
				closeDownDialog();
				if (!IS_CANCLE) {
					// The APK is downloaded to a temporary path and only moved to the install path
					// once complete, so installApk always opens a finished file.
					if (iCurrentChoice == XFOFFLINE) {
						LoadDialog.dismiss();
						INSTALLE_APK = true;

						File temp = new File(DefinitionAdv.getTempXFSavePath());
						if (temp.exists()) {
							File reTarget = new File(
									DefinitionAdv.getDownXunFeiPath());
							// The old file is removed first so the rename can take its place.
							if (reTarget.exists())
								reTarget.delete();
							temp.renameTo(reTarget);
						}
						installApk();
					} else {
						setText(tv_progress, R.string.unzip);
						progressDown.setVisibility(View.GONE);
						// Unzipping runs off the UI thread; upZipFile posts message 4 when every
						// entry is written.
						new Thread(new Runnable() {
							@Override
							public void run() {
						try {
							String strDesPath = DefinitionAdv.AUDIOTOUR_PATH;

							File temp = new File(
									DefinitionAdv.getTempMenAudioSavePath());
							if (temp.exists()) {
								File reTarget = new File(
										DefinitionAdv.getMenAudioSavePath());
								if (reTarget.exists())
									reTarget.delete();
								temp.renameTo(reTarget);
							}

							String strSourceFile = DefinitionAdv
									.getMenAudioSavePath();
							upZipFile(strSourceFile, strDesPath);
						} catch (ZipException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
							}
						}).start();
					}
				} else {
					Log.e("zzy", "IS_CANCLE " + IS_CANCLE);

					// Cancelled download: reset the flag and remove the file left for the current
					// mode.
					IS_CANCLE = false;

					File f;
					if (iCurrentChoice == XFOFFLINE)
						f = new File(DefinitionAdv.getDownXunFeiPath());
					else
						f = new File(DefinitionAdv.getTempMenAudioSavePath());

					if (f.exists())
						f.delete();
				}
				break;
			case 3:
				LoadDialog.dismiss();
				showMsg(mActivity, R.string.failinternet);
				break;
			case 4:
				// The true-voice controls are restyled only when hasDownTm is set, which requires
				// setUpZipLayout to have supplied them first.
				if (AudioTourSetActivity.hasDownTm) {
					rb_tm.setChecked(true);
					rb_tm.setClickable(true);
					rb_tm.setTextColor(mActivity.getResources().getColor(
							R.color.transparent));
					bt_tm.setVisibility(View.GONE);
				}
				LoadDialog.dismiss();
				iCurrentChoice = TRUEVOICE;
				dialogSetOk();
				break;
			}
		};
	};

	RadioButton rb_tm;
	Button bt_tm;

	// Supplies the controls that handler case 4 updates once unzipping finishes.
	public void setUpZipLayout(RadioButton rb_tm, Button bt_tm) {
		this.rb_tm = rb_tm;
		this.bt_tm = bt_tm;
	}

	public ApkXFInstaller(Activity activity) {
		mActivity = activity;
	}

	public void closeDownDialog() {
		if (DownDialog != null)
			DownDialog.dismiss();
	}

	public void initDownDialog(boolean isWithCancel) {
	}

	// When SpeechUtility exists but its service is not installed, the Google build opens the store
	// page and other builds install an existing APK or download one from the component URL;
	// otherwise, if BoolAlreadyDown, offline mode is confirmed at once.
	public void chooseDownEvent() {
		iCurrentChoice = XFOFFLINE;
		if (SpeechUtility.getUtility() != null
				&& !SpeechUtility.getUtility().checkServiceInstalled()) {
			closeDownDialog();
			if (GooglePlayUtil.isGoogleVersion(mActivity)) {
				final String strPackageName = mActivity.getResources()
						.getString(R.string.xunfeipackage);
				GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
			} else {
				File f = new File(DefinitionAdv.getDownXunFeiPath());
				if (f.exists()) {
					Log.e("zzy",
							"如果已下载，直接安装 " + DefinitionAdv.getDownXunFeiPath());
					installApk();
				} else {
					dialogDownLoad(SpeechUtility.getUtility()
							.getComponentUrl());
				}
			}
		} else if (BoolAlreadyDown) {
			closeDownDialog();
			iCurrentChoice = XFOFFLINE;
			PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
			dialogSetOk();
		}
	}

	// 切换离线模式
	public void startDownload() {
		INSTALLE_SET_APK = false;
		// Status 0 shows a toast and status 2 starts the offline flow; any other status does
		// nothing here, yet the play mode change below runs in every case.
		switch (MyApp.checkNetworkStatus()) {
		case 0:
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.failinternet),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			chooseDownEvent();
			break;
		}

		MyApp.getInstance().getTtsService().changePlayMode();
	}

	private AlertDialog mInfoDialog;

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	// Builds the dialog without showing it; callers add their buttons and call show themselves.
	public void popInfoDialog(int contextId, int titleResId) {
		dismissInfoDialog();
		String t1 = mActivity.getResources().getString(contextId);
		mInfoDialog = new AlertDialog.Builder(mActivity,
				R.style.dialog_material_design)
				.setTitle(mActivity.getResources().getString(titleResId))
				.setMessage(t1).setIcon(R.drawable.icon).create();
	}

	public void downLoadDialogWarn() {
		popInfoDialog(R.string.dialogwarn_message, R.string.dialogwarn_title);
		// Positive starts the download for the current mode, or the store page on the Google
		// build; negative reopens the choice through initDownDialog unless a download was already
		// confirmed.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					IS_SET_TITLE = true;
					AudioTourSetActivity.CHOSSEDOWN = false;
					INSTALLE_SET_APK = true;
					if (iCurrentChoice == XFOFFLINE) {
						if (GooglePlayUtil.isGoogleVersion(mActivity)) {
							final String strPackageName = mActivity
									.getResources().getString(
											R.string.xunfeipackage);
							GooglePlayUtil.OpenGoogleApp(mActivity,
									strPackageName);
						} else
							dialogDownLoad(SpeechUtility.getUtility()
									.getComponentUrl());
					} else {
						String strURL = DefinitionAdv.getAudioDownUrl();
						dialogDownLoad(strURL);
					}
				} else if (which == AlertDialog.BUTTON_NEGATIVE) {
					if (!INSTALLE_SET_APK) {
						initDownDialog(true);
					}
				}
			}
		};

		mInfoDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.settext_down), onClickListener);
		mInfoDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				mActivity.getString(R.string.btn_cancel), onClickListener);

		// Avoids showing a window for an activity that is finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			mInfoDialog.show();
		}
	}

	// Picks the offline option text by whether the speech service is installed and records that
	// result in BoolAlreadyDown for chooseDownEvent.
	public void changeTextColor() {
		String strXF;
		if (SpeechUtility.getUtility() != null
				&& !SpeechUtility.getUtility().checkServiceInstalled()) {
			strXF = mActivity.getResources().getString(
					R.string.down_xunfei_dialog_desc);
			BoolAlreadyDown = false;
		} else {
			strXF = mActivity.getResources().getString(
					R.string.dialogtext_xfover);

			BoolAlreadyDown = true;
		}
		if (radioButtonXF != null)
			radioButtonXF.setText(strXF);
		if (radioButtonTM != null) {
			// Fills the resource's two format arguments with an opening and closing font tag, and
			// Html.fromHtml renders the text between them in red.
			String strTM = String.format(
					mActivity.getResources().getString(R.string.dialogtext_man),
					"<font color='red'>", "</font>");
			radioButtonTM.setText(Html.fromHtml(strTM));
		}
	}

	ProgressBar progressDown;
	File fileDwonLoad;

	private TextView tv_progress;

	// Must run on the UI thread; it builds and shows a non-cancelable progress dialog, then queues
	// downLoadFile for the given URL.
	public void dialogDownLoad(final String url) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.progress_dialog_download, null);

		LoadDialog = new AlertDialog.Builder(mActivity,
				R.style.dialog_material_design).setView(view).create();
		LoadDialog.setCancelable(false);

		progressDown = (ProgressBar) view.findViewById(R.id.pro_down);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);

		// The title depends only on the mode; IS_SET_TITLE is cleared only for the offline mode.
		if (!IS_SET_TITLE) {
			if (iCurrentChoice == XFOFFLINE)
				LoadDialog.setTitle(R.string.downtitlexf);
			else
				LoadDialog.setTitle(R.string.downtitletm);
		} else {
			if (iCurrentChoice == XFOFFLINE) {
				IS_SET_TITLE = false;
				LoadDialog.setTitle(R.string.downtitlexf);
			} else
				LoadDialog.setTitle(R.string.downtitletm);
		}

		LoadDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.dialogwarn_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// shutdownNow interrupts the worker, and PAUSE lets the read loop stop at
						// its next chunk and delete the partial file.
						cachedThreadPool.shutdownNow();
						cachedThreadPool = null;
						progressDown.setProgress(0);
						DownedFileLength = 0;

						LoadDialog.dismiss();
						IS_CANCLE = true;
						PAUSE = true;

						if (!INSTALLE_SET_APK) {
							initDownDialog(true);
						}
					}
				});
		LoadDialog.show();

		// After a cancel the pool is null, so a new one is made and the download state is reset
		// before queuing.
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newSingleThreadExecutor();
			PAUSE = false;
			IS_CANCLE = false;
			intFileTotalSize = 0;
			DownedFileLength = 0;
		}

		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				downLoadFile(url);
			}
		});
	}

	// Builds the confirmation dialog for iCurrentChoice, saves that mode under PlayModeKey,
	// switches the TTS service and shows the dialog.
	public void dialogSetOk() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!CALL_DOWN_SUCESS) {
				}
				SetOkDialog.dismiss();
			}
		};
		SetOkDialog = new AlertDialog.Builder(mActivity,
				R.style.dialog_material_design)
				.setTitle(mActivity.getString(R.string.dialogset_successtitle))
				.setPositiveButton(mActivity.getString(R.string.dialogset_ok),
						onClickListener).create();
		SetOkDialog.setCancelable(false);

		String s1 = mActivity.getString(R.string.dialogset_message);
		String s2 = "\r\n" + mActivity.getString(R.string.dialogset_message_more);

		// The placeholder joins the two texts: the mode text is swapped in for "${1}", giving
		// first message, mode text, line break, extra message.
		String strSummary = s1 + "${1}" + s2;

		switch (iCurrentChoice) {
		case XFOFFLINE:
			SetOkDialog.setMessage(strSummary.replace("${1}",
					mActivity.getString(R.string.settext_xfaway)));

			PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
			break;
		case TRUEVOICE:
			PreferencesUtils.putInt(PlayModeKey, TRUEVOICE);
			SetOkDialog.setMessage(strSummary.replace("${1}",
					mActivity.getString(R.string.settext_tureman)));
			break;
		case XFONLINE:
			PreferencesUtils.putInt(PlayModeKey, XFONLINE);
			SetOkDialog.setMessage(strSummary.replace("${1}",
					mActivity.getString(R.string.settext_xf)));
			break;
		}

		// 切换一下讯飞模式~
		MyApp.getInstance().getTtsService().changePlayMode();

		CALL_DOWN_SUCESS = false;
		SetOkDialog.show();
	}

	public void setText(TextView tv, int textid) {
		tv.setText(mActivity.getResources().getString(textid));
	}

	// Runs on the executor thread and talks to the UI only through sendMsg.
	public void downLoadFile(String httpUrl) {
		// 创建文件夹

		if (iCurrentChoice == XFOFFLINE) {
			File f = new File(DefinitionAdv.DownFileName);
			if (!f.exists())
				f.mkdirs();
			fileDwonLoad = new File(DefinitionAdv.getTempXFSavePath());
		} else if (iCurrentChoice == TRUEVOICE) {
			File f = new File(DefinitionAdv.DownFileName);
			if (!f.exists())
				f.mkdirs();
			fileDwonLoad = new File(DefinitionAdv.getTempMenAudioSavePath());
		}

		try {
			// Any earlier partial file is removed so the new download starts from an empty file.
			if (fileDwonLoad.exists())
				fileDwonLoad.delete();
			DownedFileLength = 0;
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(fileDwonLoad);
				byte[] buf = new byte[1024];
				conn.connect();
				double count = 0;
				boolean reachedEnd = false;
				// A 4xx or 5xx status reports failure through message 3 without reading the body.
				if (conn.getResponseCode() >= 400) {
					sendMsg(3);
				} else {
					intFileTotalSize = conn.getContentLength();
					sendMsg(0);

					// Ends when read returns no data or when PAUSE asks the loop to stop.
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							reachedEnd = true;
							break;
						} else
							fos.write(buf, 0, numRead);
						sendMsg(1);

						DownedFileLength += numRead;
						if (PAUSE) {
							PAUSE = false;

							if (fileDwonLoad.exists())
								fileDwonLoad.delete();
							break;
						}
					}

					// Finished when the byte count matches Content-Length, e.g. two 1024-byte
					// chunks against 2048, or when the length is unknown and the stream ended.
					if (DownedFileLength == intFileTotalSize
							|| (intFileTotalSize <= 0 && reachedEnd)) {
						IS_CANCLE = false;
						sendMsg(2);
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (Exception e) {
				sendMsg(3);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Lets worker threads hand UI updates to the handler's thread.
	public void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handlers.sendMessage(msg);
	}

	// 判断讯飞离线语音安装包是否安装完整
	public static boolean fullApk(Context context) {
		// The APK counts as complete only when PackageManager can read package info from the
		// archive.
		if (fileIsExists())
			return getUninstallAPKInfo(context, DefinitionAdv.getDownXunFeiPath()) != null;
		else
			return false;// apk不存在
	}

	// 获取未安装apk信息
	public static String getUninstallAPKInfo(Context con, String archiveFilePath) {
		// Returns null when the archive cannot be parsed as a package.
		String versionName = null;
		PackageManager pm = con.getPackageManager();
		PackageInfo pakinfo = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (pakinfo != null) {
			versionName = pakinfo.versionName;
		}
		return versionName;
	}

	// 文件是否存在
	public static boolean fileIsExists() {
		try {
			File f = new File(DefinitionAdv.getDownXunFeiPath());
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	// 安装apk
	public void installApk() {
		// 获取目标apk的安装路径
		File toInstall = new File(DefinitionAdv.getDownXunFeiPath());
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(toInstall),
				"application/vnd.android.package-archive");
		mActivity.startActivity(i);
	}

	// Shows the string resource near the bottom centre of the screen.
	public static void showMsg(Context mContext, int msg) {
		Toast toast;
		toast = new Toast(mContext);
		toast = Toast.makeText(mContext,
				mContext.getResources().getString(msg), 3000);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

	// Examples: 1572864 gives "1.5M", 2048 gives "2K", 500 gives "500B", and zero or negative
	// gives "0M".
	public static CharSequence getAppSize(long size) {
		if (size <= 0) {
			return "0M";
		} else if (size >= MB_2_BYTE) {
			return new StringBuilder(16)
					.append(DOUBLE_DECIMAL_FORMAT
							.format((double) size / MB_2_BYTE)).append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16)
					.append(DOUBLE_DECIMAL_FORMAT
							.format((double) size / KB_2_BYTE)).append("K");
		} else {
			return String.valueOf(size) + "B";
		}
	}

	// ///////////////////解压/////////////////////////
	/**
	 * 解压缩zip包
	 * 
	 * @param zipFile
	 *            压缩文件的绝对路径
	 * @param folderPath
	 *            需要解压缩到哪个目录
	 * @throws IOException
	 *             IO错误时抛出异常
	 * @throws ZipException
	 *             压缩文件有损坏或者不能解压时抛出异常
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void upZipFile(String zipFile, String folderPath)
			throws ZipException, IOException {
		// Entries that resolve outside folderPath are skipped, directories are created and files
		// are copied in 1024-byte chunks; message 4 is sent only after all entries, so an
		// exception thrown here means no completion message.
		ZipFile zfile = new ZipFile(zipFile);
		Enumeration zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (!isInsideFolder(folderPath, ze.getName())) {
				continue;
			}
			if (ze.isDirectory()) {
				String dirstr = folderPath + ze.getName();
				// Entry names are turned back into their ISO-8859-1 bytes and decoded as GB2312 so
				// Chinese names become readable paths.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				File f = new File(dirstr);
				f.mkdirs();
				continue;
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					getRealFileName(folderPath, ze.getName())));
			InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
			int readLen = 0;
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			is.close();
			os.close();
		}
		sendMsg(4);
		zfile.close();
	}

	// Compares canonical paths: with folder /t, entry "a/b" gives /t/a/b and passes, while "../x"
	// gives /x and is rejected.
	private static boolean isInsideFolder(String folderPath, String entryName)
			throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String path = new File(folderPath, entryName).getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// For "docs/a.mp3" under "/t", "/t/docs" is created if missing and "/t/docs/a.mp3" is
		// returned; each segment is re-decoded and kept unchanged if the charset is unsupported.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
		} else {
			// entry at the archive root
			substr = dirs[0];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
		}
		return ret;
	}

	// Static, so once cleared the non-Google build skips checkAndInstallXunfei for the rest of the
	// process.
	private static boolean isShowDownload = true;

	// Does nothing without network, when the speech service is already installed, or when a
	// non-Google build has already run it; otherwise it selects and saves offline mode and starts
	// the download choice.
	public void checkAndInstallXunfei() {
		// network error,just return
		if (MyApp.checkNetworkStatus() == 0) {
			return;
		}
		// non-google version and the dialog is already showed, just return.
		final boolean isGoogles = GooglePlayUtil.isGoogleVersion(mActivity);
		if (!isGoogles && !isShowDownload) {
			return;
		}
		// xunfei is already installed, just return;
		if (SpeechUtility.getUtility() != null
				&& SpeechUtility.getUtility().checkServiceInstalled()) {
			return;
		}

		// Install xunfei tts service.
		iCurrentChoice = XFOFFLINE;
		PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
		initDownDialog(!isGoogles);

		isShowDownload = false;

	}
}
