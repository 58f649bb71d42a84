/*
 * Shows a web page in a WebView under a title bar, using the URL and title passed in the launching
 * Intent, and lets the page call the dialer, the SMS app, downloads, geolocation and image
 * uploads. openWeb sets up the WebView and its two clients; page progress shows and hides a
 * loading dialog through DisplayUtils. A file upload request from the page is stored in
 * mUploadMessage and answered by the photo dialog built in initDrawer, through a camera or gallery
 * result in onActivityResult. Only one upload callback is held at a time; it is cleared after each
 * answer so the next request is accepted.
 */
package com.pelranex.clan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.pelranex.clan.R;
import com.pelranex.clan.utils.DialogUtils;
import com.pelranex.clan.utils.DisplayUtils;

import java.lang.reflect.Field;

public class WebViewActivity2 extends BaseActivity {
	private WebView webView;
	private LinearLayout layout_wrap; // WebView 的父布局
	private String urlStr; // 界面链接
	private String titleStr; // 界面名字

	private RelativeLayout webFinish;
	
	/**
	 * Upload callback from the page; non-null while a chooser is open, and set back to null once
	 * it gets a Uri or null so openFileChooser accepts the next request.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	public final static int FILECHOOSER_RESULTCODE = 123;// 表单的结果回调
	public final static int TAKE_CAMERA_RESULTCODE = 124;// 表单的结果回调
	private Dialog takePhotoDialog;
	/**
	 * Content Uri created in takeCamera that the camera writes into; it is handed to the page when
	 * the shot returns RESULT_OK.
	 */
	private Uri photoUri;
	/**
	 * Set true when the user picks camera or gallery, so the dialog's dismiss listener does not
	 * cancel the upload with null; reset to false each time the dialog is shown.
	 */
	private boolean isClickSelectImage=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);

		webView = (WebView) findViewById(R.id.web);
		layout_wrap = (LinearLayout) findViewById(R.id.layout_wrap);
		// Must run before title() and openWeb(), which read titleStr and urlStr.
		getIntentData();
		title();
		openWeb(urlStr);
		
		
		// Creates takePhotoDialog; until this has run, selectImage shows nothing.
		initDrawer();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("titleName");
		urlStr = intent.getStringExtra("url");

		System.out.println("url = " + urlStr);
	}

	/**
	 * 隐藏webview缩放按钮
	 * 
	 * @param websetting
	 * @param view
	 */
	@SuppressLint("NewApi")
	private void setZoomControlsGone(WebSettings websetting, WebView view) {
		// setDisplayZoomControls only exists from Honeycomb, so older versions get a
		// ZoomButtonsController with hidden controls set into the WebView's private field by
		// reflection; any reflection failure is printed and the buttons stay visible.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Field mZoomButtonsControllerField = WebView.class
						.getDeclaredField("mZoomButtonsController");
				mZoomButtonsControllerField.setAccessible(true);

				ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
						view);

				mZoomButtonsController.getZoomControls().setVisibility(
						View.GONE);

				mZoomButtonsControllerField.set(view, mZoomButtonsController);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			websetting.setDisplayZoomControls(false);
		}

	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void openWeb(String url) {
		webView.loadUrl(url);
		WebSettings websetting = webView.getSettings();
		// 设置支持javascript脚本
		websetting.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		websetting.setSupportZoom(true);
		// 设置出现缩放工具
		websetting.setBuiltInZoomControls(true);
		// 隐藏缩放按钮
		setZoomControlsGone(websetting, webView);
		// 扩大比例的缩放
		websetting.setUseWideViewPort(true);
		// 允许访问文件
		websetting.setAllowFileAccess(true);
		// Pages loaded from file URLs may not read other files or cross-origin content; these
		// setters only exist from Jelly Bean.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			websetting.setAllowFileAccessFromFileURLs(false);
			websetting.setAllowUniversalAccessFromFileURLs(false);
		}
		websetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		websetting.setLoadWithOverviewMode(true);
		// 支持多窗口
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用数据库
		websetting.setDatabaseEnabled(true);
		// The app-private "database" directory is also used as the store for geolocation
		// permissions.
		String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE)
				.getPath();
		// 定位
		websetting.setGeolocationEnabled(true);
		websetting.setGeolocationDatabasePath(dir);
		// 启用DOM storage API功能
		websetting.setDomStorageEnabled(true);

		// 允许加载网络图片
		websetting.setBlockNetworkImage(false);

		// 直接用浏览器打开下载
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are passed to whatever app handles ACTION_VIEW for the URL; if no app
				// can start, the exception is only printed.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// 覆盖webview相应事件
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// tel: opens the dialer prefilled and sms: opens a messaging app; any other URL is
				// loaded here by hand, because returning true stops the WebView loading it itself.
				// A missing handler app is only logged.
				try {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(intent);
					} else if (url.startsWith("sms:")) {
						Uri uri = Uri.parse(url);

						Intent it = new Intent(Intent.ACTION_SENDTO, uri);

						startActivity(it);
					} else {
						view.loadUrl(url);
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the loading dialog on errors too, so it does not stay over a failed page.
				DisplayUtils.hideDialog(WebViewActivity2.this);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DisplayUtils.hideDialog(WebViewActivity2.this);
			}
		});

		// 覆盖webchrome相应事件
		webView.setWebChromeClient(new MyWebViewChrome());

	}
	
	
	/**
	 * Handles load progress, JavaScript alerts, geolocation prompts and file choosers for the
	 * page.
	 */
	private class MyWebViewChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Example: progress 40 shows the loading dialog and 100 hides it; showDialog is called
			// on every update below 100.
			if (newProgress < 100) {
				DisplayUtils.showDialog(WebViewActivity2.this);
			} else {
				DisplayUtils.hideDialog(WebViewActivity2.this);
			}
		}

		// 覆盖JS对话框
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);

			// 屏蔽所有按键
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			// 禁止响应按back键的事件
			b.setCancelable(false);
			AlertDialog dialog = b.create();
			dialog.show();
			result.confirm();// 因为没有绑定事件，需要强行confirm
			return true;
		}

		// 设置定位的权限：先问用户
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user is asked on each prompt; the last invoke argument false means the answer is
			// not retained.
			new AlertDialog.Builder(WebViewActivity2.this).setTitle("提示")
					.setMessage(origin + " 想要获取您的位置").setCancelable(false)
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					}).show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, "multipart/form-data");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// A request made while another is open is ignored, and the first callback remains the
			// one to be answered.
			if (mUploadMessage != null)
				return;
			mUploadMessage = uploadMsg;
			selectImage();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "multipart/form-data");
		}

		// Android 5 及以上调用此方法
		@Override
		public boolean onShowFileChooser(WebView webView,
				final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Wraps the array callback so the single-Uri flow serves newer versions too: null
			// stays null (cancel) and a Uri becomes a one-element array. Returning true tells the
			// WebView the callback will be answered.
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, "multipart/form-data");
			return true;
		}

	}
	
	/**
	 * Clearing the flag first means that closing the dialog without choosing answers the upload
	 * with null.
	 */
	private void selectImage() {
		if (takePhotoDialog != null) {
			isClickSelectImage = false;
			takePhotoDialog.show();
		}
	}
	
	private void initDrawer() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.take_photo_dialog_cell, null);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		takePhotoDialog = DialogUtils
				.getDialog(this, view, takePhotoDialog);
		// Runs on any dismiss, including the one done by the camera and gallery rows; the flag
		// tells a choice apart from a cancel.
		takePhotoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mUploadMessage != null && !isClickSelectImage) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		});

		// textView1 takes a photo, textView2 picks from the gallery and textView3 only closes the
		// dialog, which cancels through the dismiss listener.
		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (takePhotoDialog != null && takePhotoDialog.isShowing()) {
					takePhotoDialog.dismiss();
				}
				takeCamera();
			}
		});

		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (takePhotoDialog != null && takePhotoDialog.isShowing()) {
					takePhotoDialog.dismiss();
				}
				pickPhoto();
			}
		});

		textView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (takePhotoDialog != null && takePhotoDialog.isShowing()) {
					takePhotoDialog.dismiss();
				}
			}
		});
	}

	private void takeCamera() {
		isClickSelectImage = true;
		// The camera is only started when external storage is mounted; otherwise a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty image row in MediaStore to get a Uri the camera writes the full
			// picture to through EXTRA_OUTPUT; the result intent itself is not read.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_CAMERA_RESULTCODE);
		} else {
			Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		isClickSelectImage = true;
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, FILECHOOSER_RESULTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Gallery result: the data Uri when the result is OK and an intent came back, otherwise
		// null, which tells the page the pick was cancelled; the callback is cleared either way.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			Uri result = null;
			if (null == mUploadMessage)
				return;
			result = intent == null || resultCode != RESULT_OK ? null : intent
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		
		// Camera result: a cancel answers null so the next chooser is not ignored; on OK the Uri
		// made in takeCamera is returned.
		if (requestCode==TAKE_CAMERA_RESULTCODE) {
			if (mUploadMessage != null)
	        {
	            /**
	             * 取消拍照时需将回调置为空，否则下次选择时不会再回调
	             */
				
	            if (resultCode != RESULT_OK)
	            {
	                mUploadMessage.onReceiveValue(null);
	                mUploadMessage = null;
	            } else
	            {
	                if (photoUri != null)
	                {
	                    mUploadMessage.onReceiveValue(photoUri);
	                    mUploadMessage = null;
	                }
	            }
	        }
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through page history and shows the close button so the user can leave
			// from any depth; returning true stops the key reaching the default handling.
			if (webView.canGoBack()) {
				webFinish.setVisibility(View.VISIBLE);
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void title() {
		// 关闭
		webFinish = (RelativeLayout) findViewById(R.id.webfinish);
		webFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleStr);

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {

					webFinish.setVisibility(View.VISIBLE);
					webView.goBack(); // goBack()表示返回WebView的上一页面
				} else {
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the WebView from its parent before destroying it.
		layout_wrap.removeView(webView);
		webView.destroy(); // 销毁 WebView
	}
}
