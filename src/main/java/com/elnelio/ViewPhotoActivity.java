/*
 * Shows one or more images full screen, taken from parallel lists of names, image paths and
 * thumbnail paths in the launching intent, with a static index choosing the current image.
 * onCreate copies the lists and button flags into static fields, which the fragment, its two
 * handlers and the activity's gesture listener all read and write. Each way of moving between
 * images (flings on either photo view, swipes on the activity, taps on a dot) changes defaultShow
 * and posts a message to InitHandler, which redraws. InitHandler sends GIFs on API 11 and above to
 * ShowGifHandler, which plays them with Movie, and loads every other image through the shared
 * image loader. The cut button opens CutImageActivity, and its result is saved as a PNG in the
 * cache and passed back to the caller.
 */
package com.elnelio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.gif.GifMovieView;
import com.elnelio.widget.photoview.PhotoView;
import com.elnelio.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ViewPhotoActivity extends ActionBarActivity implements OnClickListener{

	/**
	 * Indexed by defaultShow together with thumbs and names. The lists are static so the static
	 * handler classes and the activity's fling listener read the same lists the activity set.
	 */
	static ArrayList<String> paths = new ArrayList<String>();//图片地址
	static ArrayList<String> thumbs = new ArrayList<String>();//缩略图地址
	private static ArrayList<String> names = new ArrayList<String>();//图片名字
	/**
	 * A static reference to the fragment currently attached, so onKeyDown and the activity's fling
	 * listener can reach its views and handler directly.
	 */
	private static PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	/**
	 * Index of the image on screen. Every fling writer clamps it to 0..paths.size()-1, and dot
	 * taps only pass adapter positions, which lie in the same range.
	 */
	static int defaultShow = 0;
	/**
	 * Button flags from the intent. A value of exactly 1 lets the matching button appear once an
	 * image has loaded; isCut defaults to 0, isSave and isRotate to 1.
	 */
	static int isCut = 0;
	static int isSave = 0;
	static int isRotate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photo);
		getSupportActionBar().hide();

		// All three extras are expected to be present, because the check below calls size() on
		// each list.
		ViewPhotoActivity.names = getIntent().getStringArrayListExtra("name");//图片名字
		ViewPhotoActivity.paths = getIntent().getStringArrayListExtra("path");
		ViewPhotoActivity.thumbs = getIntent().getStringArrayListExtra("thumb");
		ViewPhotoActivity.isCut = getIntent().getIntExtra("iscut", 0);
		ViewPhotoActivity.isSave = getIntent().getIntExtra("issave", 1);
		ViewPhotoActivity.isRotate = getIntent().getIntExtra("isrotate", 1);
		// Built before any fragment exists so onTouchEvent always has a detector, even when the
		// activity finishes at once below.
		this.gestureDetector = new GestureDetector(this, this.onGestureListener);

		// Requires at least one name and as many thumbnails as paths, e.g. 3 paths with 3 thumbs
		// passes; otherwise a toast is shown and the activity closes.
		if(ViewPhotoActivity.names.size() > 0 && ViewPhotoActivity.paths.size() == ViewPhotoActivity.thumbs.size()){

			// A fresh start adds a new fragment. After recreation the fragment manager has already
			// restored one, so the static reference is pointed at that instance instead of adding
			// a second.
			if (savedInstanceState == null) {
				placeholderFragment = new PlaceholderFragment();
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, placeholderFragment).commit();
			} else {
				placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			}
		}else{
			Toast.makeText(this, "无效图片", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Owns the viewer's views. All drawing goes through initHandler and showGifHandler, which hold
	 * this fragment only weakly.
	 */
	public static class PlaceholderFragment extends Fragment {

		PhotoView touchImageView = null;
		ProgressBar progressBar = null;
		private TextView nameTextView = null;
		private LinearLayout dotLinearLayout = null;
		private GridView dotGridView = null;
		private DotAdapter dotAdapter = new DotAdapter();
		InitHandler initHandler = new InitHandler(this);
		PhotoViewAttacher photoViewAttacher = null;
		private PhotoViewAttacher thumbViewAttacher = null;
		PhotoView thumbImageView = null;
		GifMovieView gifMovieView = null;
		ImageView cutImageView = null;
		ImageView saveImageView = null;
		ImageView rotateImageView = null;
		ShowGifHandler showGifHandler = new ShowGifHandler(this);

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_view_photo, container, false);

			// The start index is read here, not in onCreate. An out-of-range value, e.g. default 5
			// with 3 paths, falls back to the first image.
			ViewPhotoActivity.defaultShow = getActivity().getIntent().getIntExtra("default", 0);
			if(ViewPhotoActivity.defaultShow < 0 || ViewPhotoActivity.defaultShow >= ViewPhotoActivity.paths.size()){
				ViewPhotoActivity.defaultShow = 0;
			}

			touchImageView = (PhotoView)rootView.findViewById(R.id.viewphoto_fragment_img);
			progressBar = (ProgressBar)rootView.findViewById(R.id.viewphoto_fragment_progress);
			nameTextView = (TextView)rootView.findViewById(R.id.viewphoto_fragment_name);
			dotGridView = (GridView)rootView.findViewById(R.id.viewphoto_fragment_dot);
			dotLinearLayout = (LinearLayout)rootView.findViewById(R.id.viewphoto_fragment_dot_outline);
			thumbImageView = (PhotoView)rootView.findViewById(R.id.viewphoto_fragment_thumb);
			cutImageView = (ImageView)rootView.findViewById(R.id.viewphoto_fragment_cut);
			saveImageView = (ImageView)rootView.findViewById(R.id.viewphoto_fragment_save);
			rotateImageView = (ImageView)rootView.findViewById(R.id.viewphoto_fragment_rotate);
			gifMovieView = (GifMovieView)rootView.findViewById(R.id.viewphoto_fragment_imggif);
			// The attacher gives the main view zoom and pan, plus a fling callback. A horizontal
			// velocity above 10 moves forward and one below -10 moves back, clamped at the ends.
			// At index 2 of 3, a forward fling keeps 2 but still posts a redraw.
			photoViewAttacher = new PhotoViewAttacher(touchImageView);
			photoViewAttacher.setOnFling(new PhotoViewAttacher.OnFling() {

				@Override
				public void onFling(float startX, float startY, float velocityX, float velocityY) {
					if (velocityX>10){
						defaultShow++;
						if(defaultShow>(paths.size()-1)){
							defaultShow=(paths.size()-1);
						}
						initHandler.obtainMessage().sendToTarget();
					}
					if (velocityX<-10){
						defaultShow--;
						if(defaultShow<0){
							defaultShow=0;
						}
						initHandler.obtainMessage().sendToTarget();
					}
				}
			});
			// Same navigation on the thumbnail view, so swiping also works while a GIF thumbnail
			// stands in for the animation.
			thumbViewAttacher = new PhotoViewAttacher(thumbImageView);
			thumbViewAttacher.setOnFling(new PhotoViewAttacher.OnFling() {

				@Override
				public void onFling(float startX, float startY, float velocityX, float velocityY) {
					if (velocityX>10){
						defaultShow++;
						if(defaultShow>(paths.size()-1)){
							defaultShow=(paths.size()-1);
						}
						initHandler.obtainMessage().sendToTarget();
					}
					if (velocityX<-10){
						defaultShow--;
						if(defaultShow<0){
							defaultShow=0;
						}
						initHandler.obtainMessage().sendToTarget();
					}
				}
			});
			saveImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			cutImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// GIFs are refused by extension. Any other image opens CutImageActivity with
					// request code 1 and scale 0, and the result arrives in onActivityResult.
					if(paths.size()>0){
						if(FileUtils.getFileExt(paths.get(defaultShow).toString()).toLowerCase(Locale.CHINA).equals("gif")){//GIF
							Toast.makeText(getActivity(), "不支持裁剪GIF", Toast.LENGTH_LONG).show();
						}else{
							Intent intentCut = new Intent(getActivity(), CutImageActivity.class);
							intentCut.putExtra("path", paths.get(defaultShow).toString());
							intentCut.putExtra("scale", 0);
							startActivityForResult(intentCut, 1);
						}
					}
				}
			});
			rotateImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(paths.size()>0){
						// For a GIF on API 11 and above a rotate tap only shows a toast.
						if(FileUtils.getFileExt(paths.get(defaultShow).toString()).toLowerCase(Locale.CHINA).equals("gif") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){//GIF
							Toast.makeText(getActivity(), "不支持旋转GIF", Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			for (String name : paths) {
				if (!name.equals(paths.get(defaultShow).toString())) {
					String format = FileUtils.getFileExt(name).toLowerCase(Locale.CHINA);
					if (format.equals("gif")) {
						String filenameMd5 = Functions.md5(name)
								+ ".gif";
						File temp = new File(name.replaceFirst("file://", ""));
						if (!temp.exists()) {
							File cacheFile = new File(
									Env.getCacheDir(getActivity()),
									filenameMd5);
							if (!cacheFile.exists()) {
								new Thread(new Runnable() {

									@Override
									public void run() {
									}
								}).start();
							}
						}
					}
				}
			}

			// The first draw is queued on the main looper, so it runs after onCreateView has
			// returned the inflated views.
			initHandler.obtainMessage().sendToTarget();

			return rootView;
		}

		/**
		 * Maps the trimmed, lower-cased extension to a compress format: "jpg" and "jpeg" give JPEG
		 * and "png" gives PNG. Anything else, including "gif" or no extension, also gives JPEG.
		 */
		public static Bitmap.CompressFormat getBitmapFormat(String path)
		{
			String format = FileUtils.getFileExt(path).trim().toLowerCase(Locale.CHINA);
			if (format.equals("jpg") || format.equals("jpeg"))
				return Bitmap.CompressFormat.JPEG;
			if (format.equals("png"))
				return Bitmap.CompressFormat.PNG;
			return Bitmap.CompressFormat.JPEG;
		}

		/**
		 * Any OK result is handled, whatever the request code. The "data" bitmap is written to the
		 * cache under a millisecond timestamp name ending in .png, and that path is handed back to
		 * the caller before the activity finishes.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				Bitmap image = (Bitmap) data.getParcelableExtra("data");
				String dirtemp = Env.getCacheDir(getActivity());
				String filetemp = System.currentTimeMillis()+".png";//编辑后的图片一律保存为PNG格式
				FileUtils.saveBitmapToFile(image, dirtemp, filetemp);
				Intent intent = new Intent();
				// The directory string and file name are joined with no separator added, the same
				// way ShowGifHandler builds cache paths.
				intent.putExtra("path", dirtemp+filetemp);
				getActivity().setResult(RESULT_OK, intent);
				getActivity().finish();
			}
		}

		/**
		 * One dot per path. The dot at defaultShow gets the selected background, and tapping any
		 * dot jumps to its position and redraws.
		 */
		class DotAdapter extends BaseAdapter{
			private TextView dotTextView = null;
			public DotAdapter(){
			}
			@Override
			public int getCount() {
				return paths.size();
			}
			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}
			@Override
			public long getItemId(int position) {
				return (long)position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled views are reused. The background and listener are set again on every
				// call, so a reused dot never keeps an old selection or position.
				if(convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_view_photo_dot, parent, false);
				}
				this.dotTextView = (TextView)convertView.findViewById(R.id.viewphotodot_layout_dot);
				if(position == defaultShow){
					this.dotTextView.setBackgroundResource(R.drawable.viewphoto_dot_selected);
				}else{
					this.dotTextView.setBackgroundResource(R.drawable.viewphoto_dot);
				}
				this.dotTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						defaultShow = position;
						initHandler.obtainMessage().sendToTarget();
					}
				});
				return convertView;
			}
		}

		/**
		 * The weak reference keeps queued messages from holding a detached fragment. Nothing is
		 * drawn once the fragment is collected, detached or its activity is finishing.
		 */
		static class InitHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			PlaceholderFragment thePlaceholderFragment = null;

			public InitHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = this.placeholderFragment.get();
				if(thePlaceholderFragment == null || thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()){
					return;
				}

				// Every view starts hidden, so only the branch below decides what shows. The
				// action buttons come back only after a load completes.
				thePlaceholderFragment.cutImageView.setVisibility(View.GONE);
				thePlaceholderFragment.saveImageView.setVisibility(View.GONE);
				thePlaceholderFragment.rotateImageView.setVisibility(View.GONE);
				thePlaceholderFragment.gifMovieView.setVisibility(View.GONE);
				thePlaceholderFragment.thumbImageView.setVisibility(View.GONE);
				thePlaceholderFragment.touchImageView.setVisibility(View.GONE);
				// GIF on API 11 and above. A local file or an existing cached copy goes to
				// ShowGifHandler. Otherwise the progress bar and the thumbnail are shown as a
				// placeholder.
				if(FileUtils.getFileExt(paths.get(defaultShow).toString()).toLowerCase(Locale.CHINA).equals("gif") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){//GIF
					File file = new File(paths.get(defaultShow).toString().replaceFirst("file://", ""));
					if(file.exists()){
						thePlaceholderFragment.showGifHandler.obtainMessage().sendToTarget();
					}else{
						String filenameMd5 = Functions.md5(paths.get(defaultShow).toString())+".gif";
						File cacheFile = new File(Env.getCacheDir(thePlaceholderFragment.getActivity()), filenameMd5);
						if(cacheFile.exists()){
							thePlaceholderFragment.showGifHandler.obtainMessage().sendToTarget();//start
						}else{
							thePlaceholderFragment.progressBar.setVisibility(View.VISIBLE);
							thePlaceholderFragment.thumbImageView.setVisibility(View.VISIBLE);
							Setting.imageLoader.displayImage(thumbs.get(defaultShow).toString(), thePlaceholderFragment.thumbImageView, Setting.displayImageOptionsWithoutDefault);
							new Thread(new Runnable() {

								@Override
								public void run() {
								}
							}).start();
						}
					}
				}else{
					// Non-GIF images, and GIFs below API 11, which get a toast first and are then
					// loaded as a still image.
					if(FileUtils.getFileExt(paths.get(defaultShow).toString()).toLowerCase(Locale.CHINA).equals("gif") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						Toast.makeText(thePlaceholderFragment.getActivity(), "手机不支持GIF动画", Toast.LENGTH_LONG).show();
					}
					// The progress bar follows the loader's start, fail, complete and cancel
					// callbacks. On failure the toast is posted 500 ms later on this same handler.
					// On completion each button shows only if its flag is 1.
					Setting.imageLoader.displayImage(Uri.parse(paths.get(defaultShow).toString()).toString(), thePlaceholderFragment.touchImageView, Setting.displayImageOptionsWithoutDefault, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							thePlaceholderFragment.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
							thePlaceholderFragment.progressBar.setVisibility(View.GONE);
							InitHandler.this.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(thePlaceholderFragment.getActivity(), "加载图片失败", Toast.LENGTH_LONG).show();
								}
							}, 500);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							thePlaceholderFragment.progressBar.setVisibility(View.GONE);
							if(ViewPhotoActivity.isCut == 1 ){
								thePlaceholderFragment.cutImageView.setVisibility(View.VISIBLE);
							}
							if(ViewPhotoActivity.isSave == 1){
								thePlaceholderFragment.saveImageView.setVisibility(View.VISIBLE);
							}
							if(ViewPhotoActivity.isRotate == 1){
								thePlaceholderFragment.rotateImageView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							thePlaceholderFragment.progressBar.setVisibility(View.GONE);
						}
					});
					// Asks the attacher to refresh after the image request, so zoom handling
					// follows the new content.
					thePlaceholderFragment.photoViewAttacher.update();
				}
				// An empty name hides the caption. Any other name is shown with emotion codes
				// rendered at the configured size.
				if(!names.get(defaultShow).equals("")){
					thePlaceholderFragment.nameTextView.setVisibility(View.VISIBLE);
					thePlaceholderFragment.nameTextView.setText(ChatEmotion.formatWithEmotion(names.get(defaultShow), Setting.getEmotions(), thePlaceholderFragment.getActivity(), Setting.getEmotionSize(thePlaceholderFragment.getActivity())));
				}else{
					thePlaceholderFragment.nameTextView.setVisibility(View.GONE);
				}
				// Dots appear only for two or more images: one grid column per image at 20dp each,
				// e.g. 4 images give 4 columns in an 80dp by 20dp grid. The adapter is set again
				// on every redraw, so the highlight follows defaultShow.
				if(paths.size() > 1){//多张图片，添加提示点
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)thePlaceholderFragment.dotGridView.getLayoutParams();
					int photoNums = paths.size();
					thePlaceholderFragment.dotGridView.setNumColumns(photoNums);
					linearParams.width = photoNums*DisplayUtil.dip2px(thePlaceholderFragment.getActivity(), 20.0f);
					linearParams.height = DisplayUtil.dip2px(thePlaceholderFragment.getActivity(), 20.0f);
					thePlaceholderFragment.dotGridView.setLayoutParams(linearParams);

					thePlaceholderFragment.dotLinearLayout.setVisibility(View.VISIBLE);
					thePlaceholderFragment.dotGridView.setAdapter(thePlaceholderFragment.dotAdapter);
				}else{
					thePlaceholderFragment.dotLinearLayout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Plays the current GIF from a local file if one exists, else from the cache directory
		 * plus the md5 name. The whole file is read into memory in 1 KB chunks and decoded with
		 * Movie.decodeByteArray.
		 */
		static class ShowGifHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment = null;
			public ShowGifHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				this.thePlaceholderFragment = this.placeholderFragment.get();
				if(thePlaceholderFragment == null || thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()){
					return;
				}

				String gifPath = "";
				File temp = new File(paths.get(defaultShow).toString().replaceFirst("file://", ""));
				if(temp.exists()){
					gifPath = paths.get(defaultShow).toString().replaceFirst("file://", "");
				} else{
					String filenameMd5 = Functions.md5(paths.get(defaultShow).toString())+".gif";
					gifPath = Env.getCacheDir(thePlaceholderFragment.getActivity()) + filenameMd5;
				}
				File file = new File(gifPath);
				if (file.exists()) {
					try {
						InputStream inputStream = new FileInputStream(file);
						BufferedInputStream in = new BufferedInputStream(inputStream);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] temp2 = new byte[1024];
						int size = 0;
						// Reading stops once read returns 0 or less; at end of stream it returns
						// -1.
						while ((size = in.read(temp2, 0, temp2.length)) > 0) {
							out.write(temp2, 0, size);
						}
						in.close();
						byte[] data = out.toByteArray();
						out.close();
						thePlaceholderFragment.gifMovieView.setMovie(Movie.decodeByteArray(data, 0, data.length));
						thePlaceholderFragment.gifMovieView.setPaused(false); // 播放gif
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The view's current width and height pick the layout. Wider or square fills
					// the width and wraps the height, taller wraps the width and fills the height,
					// and both are centred.
					if (thePlaceholderFragment.gifMovieView.getWidth() >= thePlaceholderFragment.gifMovieView.getHeight()) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						thePlaceholderFragment.gifMovieView.setLayoutParams(layoutParams);
					} else {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						thePlaceholderFragment.gifMovieView.setLayoutParams(layoutParams);
					}
					thePlaceholderFragment.gifMovieView.setVisibility(View.VISIBLE);
					thePlaceholderFragment.touchImageView.setVisibility(View.GONE);
					// Save and rotate follow their flags, while cut stays hidden for GIFs.
					thePlaceholderFragment.saveImageView.setVisibility(isSave==1?View.VISIBLE:View.GONE);
					thePlaceholderFragment.rotateImageView.setVisibility(isRotate==1?View.VISIBLE:View.GONE);
				}else{
					Toast.makeText(thePlaceholderFragment.getActivity(), "图片加载失败", Toast.LENGTH_LONG).show();
				}
				// Runs whether or not the file was found, so the placeholder thumbnail and spinner
				// never outlive this handler.
				thePlaceholderFragment.progressBar.setVisibility(View.GONE);
				thePlaceholderFragment.thumbImageView.setVisibility(View.GONE);
			}
		}
	}

	private GestureDetector gestureDetector = null;

	/**
	 * Touches that no child view consumed reach the detector, so swipes on empty areas still
	 * change images.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	/**
	 * Uses swipe distance, not velocity. For example, a start x of 300 and an end x of 100 give
	 * tempX -200, which is below -10 and moves to the next image; a rightward swipe over 10 px
	 * moves back. Both are clamped and redraw through the static fragment's handler.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final float SLIDING_EVENT_MIN_THRESHOLD = 10.0f;
			float tempX = e2.getX() - e1.getX(); //X方向滑动距离

			if (0 > tempX && tempX < -SLIDING_EVENT_MIN_THRESHOLD) { //左移
				defaultShow++;
				if(defaultShow>(paths.size()-1)){
					defaultShow=(paths.size()-1);
				}
				placeholderFragment.initHandler.obtainMessage().sendToTarget();
			}
			if (0 < tempX && tempX > SLIDING_EVENT_MIN_THRESHOLD) { //右移
				defaultShow--;
				if(defaultShow<0){
					defaultShow=0;
				}
				placeholderFragment.initHandler.obtainMessage().sendToTarget();
			}

			return true;
		}
	};

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Back first hides a visible progress bar, then resets a zoom above 1.0 to 1.0, and only after
	 * that falls through to the default handling. Other keys pass straight through.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (placeholderFragment.progressBar.getVisibility() == View.VISIBLE) {
				placeholderFragment.progressBar.setVisibility(View.GONE);
			} else {
				if (placeholderFragment.photoViewAttacher.getScale() > 1.0f) {
					placeholderFragment.photoViewAttacher.setScale(1.0f);
				} else {
					success = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			success = super.onKeyDown(keyCode, event);
		}
		return success;
	}
}
