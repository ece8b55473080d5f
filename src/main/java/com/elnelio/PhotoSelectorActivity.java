/*
 * Lets the user pick one or more local images, from an album grid or from a grid that starts with
 * a camera tile, and returns their file paths to the caller under the "paths" extra. Two pager
 * pages share the static selection list, the limit and a count handler: onCreate resets them, the
 * fragment adapters add or remove entries on taps, and each change posts a message that redraws
 * the count on the finish button. A limit above 1 gives checkbox grids that finish by themselves
 * once the limit is reached; a limit of 1 gives grids that return a photo on a second tap within
 * 2000 ms. Long-pressing a photo opens a viewer on a window of up to 8 neighbouring photos with
 * request code 300, and an edited image that comes back is placed at the top of the camera grid.
 */
package com.elnelio;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBAndroid;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Env;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择器
 */
public class PhotoSelectorActivity extends ActionBarActivity {
	private ImageView thumbImageView=null;//
	private Button okButton=null;//
	private TextView photoTextView=null;//
	private TextView cameraTextView=null;//
	private ViewPager viewPager=null;//
	private TabFragmentPagerAdapter tabFragmentPagerAdapter=null;//
	/**
	 * Both pages are built together with the activity. onActivityResult reaches straight into this
	 * fragment's list, adapters and grid, so it relies on the camera page's view already having
	 * been created.
	 */
	private PhotoFragment photoFragment=new PhotoFragment();//
	private CameraFragment cameraFragment=new CameraFragment();//
	/**
	 * Shared by both fragments and the count handler, and each entry holds only a "path" key.
	 * Because the field is static it outlives any one activity, which is why onCreate replaces it
	 * before anything reads it.
	 */
	static List<Map<String,String>> images=new ArrayList<Map<String,String>>();//选中的图片
	/**
	 * Set from the "maxnums" extra. Any value above 1 attaches the checkbox adapters in both
	 * fragments and shows the count button; 1 attaches the single-pick adapters and hides the
	 * button.
	 */
	static int maxNums=1;//最多几张图片
	/**
	 * Static so the fragment adapters can post to it without holding the activity; the handler
	 * keeps the activity only through a weak reference.
	 */
	static UpdateNumsHandler updateNumsHandler=null;//弱引用
	//
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden, so the layout's own thumbnail, tab labels and finish button
        // act as the header.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector);
        getSupportActionBar().hide();
        //检测最多几张图片
        maxNums=getIntent().getIntExtra("maxnums", 1);
        // A limit of 0 or less shows an invalid-access toast and finishes without setting a
        // result, before any view is bound or listener set.
        if(maxNums<=0){
        	Toast.makeText(this, "无效访问", Toast.LENGTH_LONG).show();
	  		finish();
        }else{
	        //控件绑定
	        thumbImageView=(ImageView)findViewById(R.id.photoselector_activity_thumb);
	        okButton=(Button)findViewById(R.id.photoselector_activity_ok);
	        photoTextView=(TextView)findViewById(R.id.photoselector_activity_photo);
	        cameraTextView=(TextView)findViewById(R.id.photoselector_activity_camera);
	        viewPager=(ViewPager)findViewById(R.id.photoselector_activity_viewpager);
	        //
	        updateNumsHandler=new UpdateNumsHandler(this);
	        // Replaced rather than cleared, so selections left over from an earlier instance never
	        // count toward this one's limit.
	        images=new ArrayList<Map<String,String>>();//重置已选
	        //顶部图标
	        Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_photoselector,thumbImageView,Setting.displayImageOptionsForTopThumb);
	        //选择的数量
	        updateNumsHandler.obtainMessage().sendToTarget();
	        //viewpager
	        tabFragmentPagerAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager());
	        // Elsewhere the code treats page 0 as the album and page 1 as the camera grid (tab
	        // colours, and switching to 1 after an edit), so this add order has to stay.
	        tabFragmentPagerAdapter.getFragments().add(photoFragment);
	        tabFragmentPagerAdapter.getFragments().add(cameraFragment);
	        viewPager.setAdapter(tabFragmentPagerAdapter);
	        // A swipe only recolours the labels; it passes false so updateTab does not call
	        // setCurrentItem on the page the pager has already reached.
	        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	        	@Override   
	           public void onPageScrolled(int arg0, float arg1, int arg2) {
	           }   
	        	@Override   
	        	public void onPageSelected(int arg0) {
	        		//通过viewPager的监听听事件修改tab的字体颜色
		            updateTab(arg0,false);
		        }   
		        @Override   
		        public void onPageScrollStateChanged(int arg0) {
		        }
	        });
	        //选项按钮
	        photoTextView.setOnClickListener(new OnClickListener(){
	        	@Override
	        	public void onClick(View view) {
	        		// Tapping a label both recolours it and moves the pager, so true is passed
	        		// here, unlike the swipe path above.
	        		updateTab(0,true);
	        	}
	        });
	        cameraTextView.setOnClickListener(new OnClickListener(){
	        	@Override
	        	public void onClick(View view) {
	        		updateTab(1,true);
	        	}
	        });
	        //完成
	        okButton.setOnClickListener(new OnClickListener(){
		        	@Override
		        	public void onClick(View view) {
		        		//总是以文件路径列表的存在方式传输
		        		ArrayList<String> paths=new ArrayList<String>();
		        		// Copies the paths in selection order, so the caller gets them in the
		        		// order they were ticked. With nothing selected the result is an empty
		        		// list.
		        		for(Map<String,String> image : images){
		        			paths.add(image.get("path").toString());
		        		}
		        		//返回给调用页面
		        		Intent intent=new Intent();
		        		intent.putStringArrayListExtra("paths", paths);
		                setResult(RESULT_OK,intent);
		                finish();
		        	}
		        }
	        );
	        //
	        updateTab(getIntent().getIntExtra("tab",0),true);
        }
	}
	//
	private void updateTab(int pos,boolean isScroll){
		// Only 1 selects the camera colouring; every other value, including the default 0 from the
		// "tab" extra, colours the album label black.
		if(pos==1){
			photoTextView.setTextColor(Color.rgb(153,153,153));//灰色
			cameraTextView.setTextColor(Color.rgb(0,0,0));//黑色
		}else{
			photoTextView.setTextColor(Color.rgb(0,0,0));//黑色
			cameraTextView.setTextColor(Color.rgb(153,153,153));//灰色
		}
		if(isScroll){
			viewPager.setCurrentItem(pos);
		}
	}
	//编辑图片返回
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// 300 is the code used by every long-press viewer launch, all made through the activity,
		// so the edited image comes back here and not to a fragment.
		if(requestCode==300 && resultCode==RESULT_OK){
			String path=data.getStringExtra("path");
			// The result is used only when the path is non-empty and the file exists; otherwise
			// nothing changes.
			if(!Functions.isStringEmpty(path)){
				File file=new File(path);
				if(file.exists()){
					//编辑后的图片放在拍照列表中
					Map<String,String> map=new HashMap<String,String>();
					map.put("path",path);
					map.put("checked", "0");
					// Index 1 keeps the camera tile at index 0 first. The flag is "0", so an
					// edited image is listed but not selected, unlike a fresh camera shot.
					cameraFragment.photoImages.add(1,map);
					// Refreshes whichever adapter CameraFragment.onCreateView attached; it uses
					// the same maxNums test.
					if(maxNums>1){
						cameraFragment.multiPhotoAdapter.notifyDataSetChanged();
					}else{
						cameraFragment.photoAdapter.notifyDataSetChanged();
					}
					// Scrolls the grid to its top and switches to the camera page so the new image
					// is in view next to the camera tile.
					cameraFragment.gridView.setSelection(0);
					viewPager.setCurrentItem(1);
					Toast.makeText(this, "图片编辑成功，第一张图片是编辑后的图片", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	//
	static class UpdateNumsHandler extends Handler{
		/**
		 * Weak, so a handler kept alive by the static field does not keep a finished activity in
		 * memory.
		 */
		private WeakReference<PhotoSelectorActivity> photoSelectorActivity=null;//弱引用
		private PhotoSelectorActivity thePhotoSelectorActivity=null;//
		//
		public UpdateNumsHandler(PhotoSelectorActivity activity){
			photoSelectorActivity=new WeakReference<PhotoSelectorActivity>(activity);
		}
		//
	    public void handleMessage(Message msg){
	    	// Each message re-reads the activity; if it is gone or finishing, the message is
	    	// dropped.
	    	thePhotoSelectorActivity=photoSelectorActivity.get();
	    	if(thePhotoSelectorActivity==null || thePhotoSelectorActivity.isFinishing()){
	    		return;
	    	}
	    	// With a limit of 1 there is no finish button, because picking is done by a second
	    	// tap. Otherwise the text is selected/limit, e.g. 2 of 5 picked shows "2/5".
	    	if(maxNums<=1){//默认一张不显示
		    	thePhotoSelectorActivity.okButton.setVisibility(View.GONE);
	    	}else{
		    	thePhotoSelectorActivity.okButton.setText(new StringBuilder().append(images.size()).append("/").append(maxNums).toString());//已选/上限
		    	thePhotoSelectorActivity.okButton.setVisibility(View.VISIBLE);
	    	}
	    }
	}
	//
	public static class PhotoFragment extends Fragment {
		/**
		 * Each entry has a "path" and a "checked" flag of "1" or "0". The adapters draw checkboxes
		 * from the flag and add or remove the matching "path" entry in the shared selection list,
		 * so the two must change together.
		 */
		List<Map<String,String>> photoImages=new ArrayList<Map<String,String>>();
		/**
		 * Both adapters are built, but onCreateView attaches only one of them, chosen by maxNums.
		 */
		private PhotoAdapter photoAdapter=new PhotoAdapter();
		MultiPhotoAdapter multiPhotoAdapter=new MultiPhotoAdapter();//多选
		private GridView gridView=null;
		private TextView notFoundTextView=null;
		//
        @Override
        public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_photoselector_photo, container, false);
            //选项
    		gridView=(GridView)rootView.findViewById(R.id.photoselectorphoto_fragment_list);
    		notFoundTextView=(TextView)rootView.findViewById(R.id.photoselectorphoto_fragment_notfound);
    		//
    		DBAndroid dbAndroid=new DBAndroid(getActivity());
    		// Copies only the path of each album image and starts it unchecked. Every call of
    		// onCreateView appends to the list.
    		for(Map<String,String> map : dbAndroid.getAlbumImage()){
				Map<String,String> mapData=new HashMap<String,String>();
				mapData.put("path",map.get("path").toString());
				mapData.put("checked", "0");
				photoImages.add(mapData);
    		}
    		//适配
    		if(maxNums>1){
    			gridView.setAdapter(multiPhotoAdapter);
    		}else{
    			gridView.setAdapter(photoAdapter);
    		}
    		//没有图片时的提示
    		gridView.setEmptyView(notFoundTextView);
    		//
    		return rootView;
        }
        //相册 - 多选
    	class MultiPhotoAdapter extends BaseAdapter {
    		/**
    		 * Reassigned on every getView. The listeners never read these fields; each captures
    		 * the position it was bound for.
    		 */
    		private ImageView photoImageView=null;
    		private CheckBox checkBox=null;
    		@Override
    		public int getCount(){
    			return photoImages.size();
    		}
    		@Override
    		public Object getItem(int position){
    			return photoImages.get(position);
    		}
    		@Override
    		public long getItemId(int position){
    			return position;
    		}
    		//
    		@Override
    		public View getView(final int position,View convertView,ViewGroup parent){
    			// A recycled cell is reused as it is. Its image, listeners and checkbox state are
    			// all set again below, so nothing from its previous position leaks through.
    			if(convertView==null){
    				convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_photoselector_multi,parent,false);
    			}
    			//照片
    			photoImageView=(ImageView)convertView.findViewById(R.id.photoselectormulti_layout_photo);
    			checkBox=(CheckBox)convertView.findViewById(R.id.photoselectormulti_layout_checkbox);
    			//load此图片
    			Setting.imageLoader.displayImage("file://"+photoImages.get(position).get("path").toString(),photoImageView,Setting.displayImageOptions);
        		//点击照片
    			photoImageView.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				//检测许可
	    				if(maxNums!=images.size()){
	    					//选中
		        			if(photoImages.get(position).get("checked").toString().equals("1")){
		        				photoImages.get(position).put("checked", "0");
		        				//去掉已选的
		        				for(Map<String,String> image : images){
		        					// Removes the first selected entry with the same path. The
		        					// break is required, because continuing a for-each loop after
		        					// removing from the list would throw
		        					// ConcurrentModificationException.
		        					if(image.get("path").toString().equals(photoImages.get(position).get("path").toString())){
		        						images.remove(image);
		        						break;
		        					}
		        				}
		        			}else{
		        				// Adds a new one-key map rather than the grid entry itself, so the
		        				// selection holds only paths.
		        				photoImages.get(position).put("checked", "1");
		        				//加入已选
		        				Map<String,String> image=new HashMap<String,String>();
		        				image.put("path", photoImages.get(position).get("path").toString());
		        				images.add(image);
		        			}
		        			//变更选择数量
		        			updateNumsHandler.obtainMessage().sendToTarget();
		        			//重置UI
		        			multiPhotoAdapter.notifyDataSetChanged();
		        			//到达上限了
		        			if(maxNums==images.size()+1){
		        				Toast.makeText(getActivity(), "还可以再选一张图片", Toast.LENGTH_LONG).show();
		        				((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			}else if(maxNums==images.size()){
			    				//返回
			    				ArrayList<String> paths=new ArrayList<String>();
			    				// Builds the same "paths" result as the finish button, so reaching
			    				// the limit and tapping finish give the caller the same thing.
			    				for(Map<String,String> image : images){
			    					paths.add(image.get("path").toString());
			    				}
			    				//返回给调用页面
			    				Intent intent=new Intent();
			    				intent.putStringArrayListExtra("paths", paths);
			    				// Set through the host activity, because the result belongs to the
			    				// activity, not to this fragment.
			    				getActivity().setResult(RESULT_OK,intent);
			    				getActivity().finish();
		        			}
	    				}
	    			}
    			});
    			
        		//点击照片 - 长按
    			photoImageView.setOnLongClickListener(new OnLongClickListener(){
	        		@Override
	        		public boolean onLongClick(View v){
	        			//照片点击事件，弹出新窗口
	        			((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	        			Intent intent=new Intent(getActivity(),ViewPhotoActivity.class);
	        			ArrayList<String> paths=new ArrayList<String>();
	        			ArrayList<String> cuts=new ArrayList<String>();
	        			ArrayList<String> names=new ArrayList<String>();
	        			//以照片为中心生成最多8张图片的数据
	        			int beginPos=position-4;
	        			// Aims for 4 photos before the pressed one and up to 8 in all. With 20
	        			// photos, position 2 gives 0 to 8, position 10 gives 6 to 14, and position
	        			// 18 gives 14 to 20, which is only 6.
	        			if(beginPos<0){
	        				beginPos=0;
	        			}
	        			int endPos=beginPos+8;
	        			if(endPos>photoImages.size()){
	        				endPos=photoImages.size();
	        			}
	        			//读取数据
	        			for(int i=beginPos;i<endPos;i++){
	            			// The thumbnail list is the same file URI as the full image, because
	            			// local files need no separate thumbnail.
	            			paths.add("file://"+photoImages.get(i).get("path").toString());
	            			cuts.add("file://"+photoImages.get(i).get("path").toString());
	            			names.add("");
	        			}
	        			//保存
	        			intent.putStringArrayListExtra("path", paths);
	                	intent.putStringArrayListExtra("thumb", cuts);
	                	intent.putStringArrayListExtra("name", names);
	                	// The index of the pressed photo inside the window, e.g. position 10 with
	                	// beginPos 6 gives 4.
	                	intent.putExtra("default", position-beginPos);
	                	//裁剪？
	                	intent.putExtra("iscut", 1);
	                	// Launched from the activity, so any edited result reaches the activity's
	                	// onActivityResult with code 300.
	                	getActivity().startActivityForResult(intent,300);//统一用300
	        			// Returning true consumes the long press, so the view's own click
	        			// handling does not run when the finger lifts.
	        			return true;
	        		}
	    		});
    			//多选
    			checkBox.setOnClickListener(new OnClickListener(){
	    			// Same selection logic as the photo click, but without notifyDataSetChanged,
	    			// because the CheckBox already toggles its own checked state when it is
	    			// tapped.
	    			@Override
	    			public void onClick(View v){
	    				//检测许可
	    				if(maxNums!=images.size()){
	    					//选中
		        			if(photoImages.get(position).get("checked").toString().equals("1")){
		        				photoImages.get(position).put("checked", "0");
		        				//去掉已选的
		        				for(Map<String,String> image : images){
		        					if(image.get("path").toString().equals(photoImages.get(position).get("path").toString())){
		        						images.remove(image);
		        						break;
		        					}
		        				}
		        			}else{
		        				photoImages.get(position).put("checked", "1");
		        				//加入已选
		        				Map<String,String> image=new HashMap<String,String>();
		        				image.put("path", photoImages.get(position).get("path").toString().toString());
		        				images.add(image);
		        			}
		        			//变更选择数量
		        			updateNumsHandler.obtainMessage().sendToTarget();
		        			//到达上限了
		        			if(maxNums==images.size()+1){
		        				Toast.makeText(getActivity(), "还可以再选一张图片", Toast.LENGTH_LONG).show();
		        				((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			}else if(maxNums==images.size()){
			    				//返回
			    				ArrayList<String> paths=new ArrayList<String>();
			    				for(Map<String,String> image : images){
			    					paths.add(image.get("path").toString());
			    				}
			    				//返回给调用页面
			    				Intent intent=new Intent();
			    				intent.putStringArrayListExtra("paths", paths);
			    				getActivity().setResult(RESULT_OK,intent);
			    				getActivity().finish();
		        			}
	    				}
	    			}
    			});
    			//选项
    			if(photoImages.get(position).get("checked").equals("1")){
    				// Set on every bind, because a recycled cell's checkbox still shows the state
    				// of the position it last displayed.
    				checkBox.setChecked(true);
    			}else{
    				checkBox.setChecked(false);
    			}
    			return convertView;
    		}
    	}
        //相册
    	class PhotoAdapter extends BaseAdapter {
    		/**
    		 * Single-pick grid, attached when maxNums is 1: the first tap on a photo enlarges it
    		 * and asks for a second tap, and a second tap on the same photo within 2000 ms returns
    		 * it.
    		 */
    		private ImageView photoImageView=null;
    		@Override
    		public int getCount(){
    			return photoImages.size();
    		}
    		@Override
    		public Object getItem(int position){
    			return photoImages.get(position);
    		}
    		@Override
    		public long getItemId(int position){
    			return position;
    		}
    		//
    		@Override
    		public View getView(final int position,View convertView,ViewGroup parent){
    			if(convertView==null){
    				convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_photoselector,parent,false);
    			}
    			// Unlike the multi cell, this layout has no checkbox; the image view is the only
    			// control.
    			photoImageView=(ImageView)convertView.findViewById(R.id.photoselector_layout_photo);
    			//load此图片
    			Setting.imageLoader.displayImage("file://"+photoImages.get(position).get("path").toString(),photoImageView,Setting.displayImageOptions);
        		//点击照片
    			photoImageView.setOnClickListener(new OnClickListener(){
        			// These fields belong to this listener, which is replaced on each bind, so if
        			// the grid rebinds the cell between two taps the double-tap state starts over.
        			private long lastClickTime=0;
    				private int lastClickPos=-1;
					ImageView thisImageView=null;
        			//
	    			@Override
	    			public void onClick(View v){
	        			//再点一次选择该图片
	        			if(position==lastClickPos && System.currentTimeMillis()-lastClickTime<=2000){
	        				//返回给调用页面
	        				Intent intent=new Intent();
	        				// Reached on a second tap on the same position within 2000 ms of the
	        				// first, e.g. taps at t and t+1500 ms. A tap at t+2500 ms counts as a
	        				// new first tap.
	        				ArrayList<String> paths=new ArrayList<String>();
	        				paths.add(photoImages.get(position).get("path").toString());
	        				// Stored with putExtra under the same "paths" key used in multi mode,
	        				// holding a single path.
	        				intent.putExtra("paths", paths);
	        				getActivity().setResult(RESULT_OK,intent);
	        				getActivity().finish();
	        			}else{
	        				// First tap: a toast asks the user to press again to choose the photo,
	        				// and the device vibrates for 100 ms.
	        				Toast.makeText(getActivity(), "再按一次，选择该图片", Toast.LENGTH_LONG).show();
	    	        		((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	    	        		//放大照片
	    			        thisImageView=(ImageView)v;
	    			        // Enlarges the cell to 100dp and, 2000 ms later (the same span as the
	    			        // double-tap window), puts it back to 80dp.
	    			        thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 100), DisplayUtil.dip2px(getActivity(), 100)));
	    		    		new Handler().postDelayed(new Runnable(){
	    		    			public void run(){
	    		    				// getActivity returns null once the fragment is detached. The
	    		    				// check keeps dip2px from being called without a context if
	    		    				// the activity has already finished.
	    		    				if(getActivity()!=null){//页面已结束时跳过
	    		    					thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 80),DisplayUtil.dip2px(getActivity(), 80)));
	    		    				}
	    		    			}
	    		    		},2000);
	    		    		//记录
	        				lastClickPos=position;
	    		    		// The time is recorded after the enlarge step, so the 2000 ms window
	    		    		// counts from the end of the first tap's handling.
	    		    		lastClickTime=System.currentTimeMillis();
	        			}
	        		}
    			});
        		//点击照片 - 长按
    			photoImageView.setOnLongClickListener(new OnLongClickListener(){
	        		@Override
	        		public boolean onLongClick(View v){
	        			//照片点击事件，弹出新窗口
	        			((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	        			Intent intent=new Intent(getActivity(),ViewPhotoActivity.class);
	        			ArrayList<String> paths=new ArrayList<String>();
	        			ArrayList<String> cuts=new ArrayList<String>();
	        			ArrayList<String> names=new ArrayList<String>();
	        			//
	        			int beginPos=position-4;
	        			// Same 8-photo window as the multi adapter: with 6 photos, position 5
	        			// gives 1 to 6, with the pressed photo at index 4.
	        			if(beginPos<0){
	        				beginPos=0;
	        			}
	        			int endPos=beginPos+8;
	        			if(endPos>photoImages.size()){
	        				endPos=photoImages.size();
	        			}
	        			//读取数据
	        			for(int i=beginPos;i<endPos;i++){
	            			paths.add("file://"+photoImages.get(i).get("path").toString());
	            			cuts.add("file://"+photoImages.get(i).get("path").toString());
	            			names.add("");
	        			}
	        			//保存
	        			intent.putStringArrayListExtra("path", paths);
	                	intent.putStringArrayListExtra("thumb", cuts);
	                	intent.putStringArrayListExtra("name", names);
	                	intent.putExtra("default", position-beginPos);
	                	//裁剪？
	                	intent.putExtra("iscut", 1);
	                	getActivity().startActivityForResult(intent,300);//统一用300
	        			return true;
	        		}
	    		});
    			//
    			return convertView;
    		}
    	}
    }
	//
	public static class CameraFragment extends Fragment {
		/**
		 * Index 0 always holds the camera placeholder, so real photos start at index 1. New shots
		 * and edited images are inserted at index 1, so the newest comes first.
		 */
		List<Map<String,String>> photoImages=new ArrayList<Map<String,String>>();
		private PhotoAdapter photoAdapter=new PhotoAdapter();
		MultiPhotoAdapter multiPhotoAdapter=new MultiPhotoAdapter();
		private GridView gridView=null;
		/**
		 * Set just before each camera launch and read when the result returns, to check that the
		 * camera wrote the file.
		 */
		String capturePath="";//拍照保存路径
		//
        @Override
        public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
            View rootView=inflater.inflate(R.layout.fragment_photoselector_camera, container, false);
            //选项
    		gridView=(GridView)rootView.findViewById(R.id.photoselectorcamera_fragment_list);
    		//第一个是照相机
    		Map<String,String> mapData=new HashMap<String,String>();
			// Camera placeholder: its path is never loaded, and the adapters draw position 0 as
			// the camera button instead of an image.
			mapData.put("path","");
			mapData.put("checked", "0");
			photoImages.add(mapData);
    		//适配
    		if(maxNums>1){
    			// Adapter choice follows the same maxNums test as the album page; the activity's
    			// onActivityResult repeats it to pick which adapter to refresh.
    			gridView.setAdapter(multiPhotoAdapter);
    		}else{
    			gridView.setAdapter(photoAdapter);
    		}
    		//
    		return rootView;
        }
        //
        @Override   
	    public void onActivityResult(int requestCode,int resultCode,Intent data){
	        // Request code 1 comes from this fragment's own startActivityForResult in the
	        // camera-tile click, so the capture result is delivered here and not to the activity.
	        super.onActivityResult(requestCode,resultCode,data);
	        switch(requestCode){
	            case 1:
	            	// If the camera app wrote no file (for example the user cancelled), nothing is
	            	// added.
	            	if(new File(capturePath).exists()){
	            		//照片，列表框中添加一个
	            		HashMap<String,String> mapData=new HashMap<String,String>();
	    				mapData.put("path",capturePath);
	    				mapData.put("checked", "1");
	    				// A new shot is listed right after the camera tile and starts out checked,
	    				// so it joins the selection at once.
	    				photoImages.add(1,mapData);
	    				//刷新列表
	    				if(maxNums>1){
	    					multiPhotoAdapter.notifyDataSetChanged();
	    				}else{
	    					photoAdapter.notifyDataSetChanged();
	    				}
	    				//加入已选
	    				Map<String,String> map=new HashMap<String,String>();
	    				map.put("path",capturePath);
	    				// Added without checking the limit first. Of the limit outcomes, only the
	    				// one-slot-left toast is handled here.
	    				images.add(map);
	    				//更新选择数量
	        			updateNumsHandler.obtainMessage().sendToTarget();
	        			//到达上限了
	        			if(maxNums==images.size()+1){
	        				// With a limit of 4, a third photo taken leaves one slot, so the toast
	        				// and vibration fire.
	        				Toast.makeText(getActivity(), "还可以再选一张图片", Toast.LENGTH_LONG).show();
	        				((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	        			}
	            	}
	            	break;
	        }
	    }
        //拍照 - 多选
    	class MultiPhotoAdapter extends BaseAdapter {
    		/**
    		 * Camera-page multi-pick grid: position 0 is the camera button and the rest work like
    		 * the album's checkbox grid.
    		 */
    		private ImageView photoImageView=null;
    		private CheckBox checkBox=null;
    		@Override
    		public int getCount(){
    			return photoImages.size();
    		}
    		@Override
    		public Object getItem(int position){
    			return photoImages.get(position);
    		}
    		@Override
    		public long getItemId(int position){
    			return position;
    		}
    		//
    		@Override
    		public View getView(final int position,View convertView,ViewGroup parent){
    			if(convertView==null){
    				convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_photoselector_multi,parent,false);
    			}
    			//照片
    			photoImageView=(ImageView)convertView.findViewById(R.id.photoselectormulti_layout_photo);
    			checkBox=(CheckBox)convertView.findViewById(R.id.photoselectormulti_layout_checkbox);
    			//第一个是照相机
    			if(position==0){
    				// Position 0 gets the camera drawable as its background instead of a loaded
    				// image.
    				photoImageView.setBackgroundResource(R.drawable.photoselector_takephoto_toggle_style);
    			}else{
    				//load此图片
    				Setting.imageLoader.displayImage("file://"+photoImages.get(position).get("path").toString(),photoImageView,Setting.displayImageOptions);
    			}
        		//点击照片
    			photoImageView.setOnClickListener(new OnClickListener(){
	    			@Override
	    			public void onClick(View v){
	    				//检测许可
	    				if(maxNums!=images.size()){
	    					//第一个是照相机
	    					if(position<=0){
		    					// Capture is attempted only while external storage is mounted;
		    					// otherwise the user gets a vibration and a no-storage-card toast.
		    					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    						//启动拍照,并保存到临时文件 
		    		                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    		                // The current millisecond time makes each capture's file name
		    		                // different, so earlier shots in the temp folder are not
		    		                // overwritten.
		    		                String fileName="elnelio_"+System.currentTimeMillis()+".jpg";
		    		                // The full path is saved for onActivityResult, and
		    		                // EXTRA_OUTPUT tells the camera app to write the full image to
		    		                // the matching file.
		    		                capturePath=Env.getTmpDir(getActivity())+fileName;
		    		                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Env.getTmpDir(getActivity()),fileName)));
		    		                startActivityForResult(intent, 1);
		    					}else{
		    		        		((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		    						Toast.makeText(getActivity(), "拍照失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
		    					}
		    					// Returns so the camera tile never takes part in selection,
		    					// whether or not the camera was launched.
		    					return;
	    					}
	    					//选中
		        			if(photoImages.get(position).get("checked").toString().equals("1")){
		        				// Same toggle as the album grid; with position 0 handled above,
		        				// only real photos get here.
		        				photoImages.get(position).put("checked", "0");
		        				//去掉已选的
		        				for(Map<String,String> image : images){
		        					if(image.get("path").toString().equals(photoImages.get(position).get("path").toString())){
		        						images.remove(image);
		        						break;
		        					}
		        				}
		        			}else{
		        				photoImages.get(position).put("checked", "1");
		        				//加入已选
		        				Map<String,String> image=new HashMap<String,String>();
		        				image.put("path", photoImages.get(position).get("path").toString());
		        				images.add(image);
		        			}
		        			//变更选择数量
		        			updateNumsHandler.obtainMessage().sendToTarget();
		        			//重置UI
		        			multiPhotoAdapter.notifyDataSetChanged();
		        			//到达上限了
		        			if(maxNums==images.size()+1){
		        				Toast.makeText(getActivity(), "还可以再选一张图片", Toast.LENGTH_LONG).show();
		        				((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			}else if(maxNums==images.size()){
			    				//返回
			    				ArrayList<String> paths=new ArrayList<String>();
			    				for(Map<String,String> image : images){
			    					paths.add(image.get("path").toString());
			    				}
			    				//返回给调用页面
			    				Intent intent=new Intent();
			    				intent.putStringArrayListExtra("paths", paths);
			    				getActivity().setResult(RESULT_OK,intent);
			    				getActivity().finish();
		        			}
	    				}
	    			}
    			});
        		//点击照片 - 长按
    			photoImageView.setOnLongClickListener(new OnLongClickListener(){
	        		@Override
	        		public boolean onLongClick(View v){
	        			// The camera tile has no photo to view, so a long press there returns
	        			// false and is not consumed.
	        			if(position>0){
		        			//照片点击事件，弹出新窗口
		        			((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			Intent intent=new Intent(getActivity(),ViewPhotoActivity.class);
		        			ArrayList<String> paths=new ArrayList<String>();
		        			ArrayList<String> cuts=new ArrayList<String>();
		        			ArrayList<String> names=new ArrayList<String>();
		        			//以照片为中心生成最多8张图片的数据
		        			int beginPos=position-4;
		        			// Clamped to 1 rather than 0 so the placeholder never enters the
		        			// window. For position 3 the window is 1 to 9 and the pressed photo is
		        			// at index 2.
		        			if(beginPos<1){
		        				beginPos=1;
		        			}
		        			int endPos=beginPos+8;
		        			if(endPos>photoImages.size()){
		        				endPos=photoImages.size();
		        			}
		        			//读取数据
		        			for(int i=beginPos;i<endPos;i++){
		            			paths.add("file://"+photoImages.get(i).get("path").toString());
		            			cuts.add("file://"+photoImages.get(i).get("path").toString());
		            			names.add("");
		        			}
		        			//保存
		        			intent.putStringArrayListExtra("path", paths);
		                	intent.putStringArrayListExtra("thumb", cuts);
		                	intent.putStringArrayListExtra("name", names);
		                	// This is the tapped photo's index inside the window sent.
		                	intent.putExtra("default", position-beginPos);
		                	intent.putExtra("iscut", 1);
		                	getActivity().startActivityForResult(intent,300);//统一用300
		                	return true;
	        			}
	        			return false;
	        		}
	    		});
    			//第一个是照相机
    			if(position<=0){
					// The camera tile never shows a checkbox; other cells are shown and synced
					// from their flag, because recycled cells keep their old state.
					checkBox.setVisibility(View.GONE);//隐藏
    			}else{
    				checkBox.setVisibility(View.VISIBLE);
    				//多选
    				if(photoImages.get(position).get("checked").equals("1")){
    					checkBox.setChecked(true);
    				}else{
    					checkBox.setChecked(false);
    				}
    			}
    			//多选
    			checkBox.setOnClickListener(new OnClickListener(){
	    			// Always set, including on the hidden checkbox at position 0, which cannot be
	    			// tapped while it is gone.
	    			@Override
	    			public void onClick(View v){
	    				//检测许可
	    				if(maxNums!=images.size()){
	    					//选中
		        			if(photoImages.get(position).get("checked").toString().equals("1")){
		        				photoImages.get(position).put("checked", "0");
		        				//去掉已选的
		        				for(Map<String,String> image : images){
		        					if(image.get("path").toString().equals(photoImages.get(position).get("path").toString())){
		        						images.remove(image);
		        						break;
		        					}
		        				}
		        			}else{
		        				photoImages.get(position).put("checked", "1");
		        				//加入已选
		        				Map<String,String> image=new HashMap<String,String>();
		        				image.put("path", photoImages.get(position).get("path").toString().toString());
		        				images.add(image);
		        			}
		        			//变更选择数量
		        			updateNumsHandler.obtainMessage().sendToTarget();
		        			//到达上限了
		        			if(maxNums==images.size()+1){
		        				Toast.makeText(getActivity(), "还可以再选一张图片", Toast.LENGTH_LONG).show();
		        				((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			}else if(maxNums==images.size()){
			    				//返回
			    				ArrayList<String> paths=new ArrayList<String>();
			    				for(Map<String,String> image : images){
			    					paths.add(image.get("path").toString());
			    				}
			    				//返回给调用页面
			    				Intent intent=new Intent();
			    				intent.putStringArrayListExtra("paths", paths);
			    				getActivity().setResult(RESULT_OK,intent);
			    				getActivity().finish();
		        			}
	    				}
	    			}
    			});
    			return convertView;
    		}
    	}
        //拍照
    	class PhotoAdapter extends BaseAdapter {
    		/**
    		 * Camera-page single-pick grid: tapping position 0 launches the camera, and other
    		 * photos use the same two-tap choice as the album page.
    		 */
    		private ImageView photoImageView=null;
    		@Override
    		public int getCount(){
    			return photoImages.size();
    		}
    		@Override
    		public Object getItem(int position){
    			return photoImages.get(position);
    		}
    		@Override
    		public long getItemId(int position){
    			return position;
    		}
    		//
    		@Override
    		public View getView(final int position,View convertView,ViewGroup parent){
    			if(convertView==null){
    				convertView=getActivity().getLayoutInflater().inflate(R.layout.layout_photoselector,parent,false);
    			}
    			photoImageView=(ImageView)convertView.findViewById(R.id.photoselector_layout_photo);
    			//第一个是照相机
    			if(position==0){
    				// As in the multi adapter, position 0 is drawn from the camera drawable.
    				photoImageView.setBackgroundResource(R.drawable.photoselector_takephoto_toggle_style);
    			}else{
    				//load此图片
    				Setting.imageLoader.displayImage("file://"+photoImages.get(position).get("path").toString(),photoImageView,Setting.displayImageOptions);
    			}
        		//点击照片
    			photoImageView.setOnClickListener(new OnClickListener(){
        			// Per-listener double-tap state, reset whenever the cell is rebound, as on the
        			// album page.
        			private long lastClickTime=0;
    				private int lastClickPos=-1;
					ImageView thisImageView=null;
        			//
	    			@Override
	    			public void onClick(View v){
	        			//第一个是照相机
	    				if(position<=0){
	    					// Tapping the camera tile never touches the double-tap state, so it
	    					// always launches the camera (or shows the storage toast) and never
	    					// returns it.
	    					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    						//启动拍照,并保存到临时文件 
	    		                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    		                String fileName="bigxu_"+System.currentTimeMillis()+".jpg";
	    		                // The path is saved for onActivityResult; there a captured photo
	    		                // is listed at index 1 and added to the selection.
	    		                capturePath=Env.getTmpDir(getActivity())+fileName;
	    		                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Env.getTmpDir(getActivity()),fileName)));
	    		                startActivityForResult(intent, 1);
	    					}else{
	    		        		((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	    						Toast.makeText(getActivity(), "拍照失败，没有找到手机存储卡", Toast.LENGTH_LONG).show();
	    					}
	    					return;
	    				}
	        			//再点一次选择该图片
	        			if(position==lastClickPos && System.currentTimeMillis()-lastClickTime<=2000){
	        				//返回给调用页面
	        				Intent intent=new Intent();
	        				ArrayList<String> paths=new ArrayList<String>();
	        				// On a second tap within 2000 ms, only this photo's path is returned,
	        				// under "paths".
	        				paths.add(photoImages.get(position).get("path").toString());
	        				intent.putExtra("paths", paths);
	        				getActivity().setResult(RESULT_OK,intent);
	        				getActivity().finish();
	        			}else{
	        				Toast.makeText(getActivity(), "再按一次，选择该图片", Toast.LENGTH_LONG).show();
	    	        		((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
	    	        		//放大照片
	    			        thisImageView=(ImageView)v;
	    			        thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 100), DisplayUtil.dip2px(getActivity(), 100)));
	    		    		new Handler().postDelayed(new Runnable(){
	    		    			public void run(){
	    		    				if(getActivity()!=null){//页面已结束时跳过
	    		    					thisImageView.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 80), DisplayUtil.dip2px(getActivity(), 80)));
	    		    				}
	    		    			}
	    		    		},2000);
	    		    		//记录
	        				lastClickPos=position;
	    		    		lastClickTime=System.currentTimeMillis();
	        			}
	        		}
    			});
        		//点击照片 - 长按
    			photoImageView.setOnLongClickListener(new OnLongClickListener(){
	        		@Override
	        		public boolean onLongClick(View v){
	        			// Long press works only on real photos; position 0 returns false.
	        			if(position>0){
		        			//照片点击事件，弹出新窗口
		        			((Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);//震动100ms
		        			Intent intent=new Intent(getActivity(),ViewPhotoActivity.class);
		        			ArrayList<String> paths=new ArrayList<String>();
		        			ArrayList<String> cuts=new ArrayList<String>();
		        			ArrayList<String> names=new ArrayList<String>();
		        			//
		        			int beginPos=position-4;
		        			// Same clamp to 1 as the multi camera grid, keeping the placeholder
		        			// out of the viewer's list.
		        			if(beginPos<1){
		        				beginPos=1;
		        			}
		        			int endPos=beginPos+8;
		        			if(endPos>photoImages.size()){
		        				endPos=photoImages.size();
		        			}
		        			//读取数据
		        			for(int i=beginPos;i<endPos;i++){
		            			paths.add("file://"+photoImages.get(i).get("path").toString());
		            			cuts.add("file://"+photoImages.get(i).get("path").toString());
		            			names.add("");
		        			}
		        			//保存
		        			intent.putStringArrayListExtra("path", paths);
		                	intent.putStringArrayListExtra("thumb", cuts);
		                	intent.putStringArrayListExtra("name", names);
		                	intent.putExtra("default", position-beginPos);
		                	intent.putExtra("iscut", 1);
		                	getActivity().startActivityForResult(intent,300);//统一用300
		                	return true;
	        			}
	        			// Not consumed, so the camera tile gets its normal handling after a long
	        			// press.
	        			return false;
	        		}
	    		});
    			//
    			return convertView;
    		}
    	}
    }
}
