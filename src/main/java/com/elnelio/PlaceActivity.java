/*
 * Lets the user choose a place on an AMap map, set a radius around it, name it and upload it. In
 * onCreate the place comes from the local DBLocation store, or from intent extras when the stored
 * row is missing or belongs to another user. The map, circle, marker and text fields are then kept
 * in step with the shared `location` object. Four inputs move that object: device positioning,
 * camera moves, POI search picks and the radius SeekBar. Camera moves also trigger reverse
 * geocoding, which fills in the address and name. The OK button snapshots the map and sends the
 * place through PlacePage or SyncPlace, and the reply comes back through SetHandler.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elnelio.base.PlacePage;
import com.elnelio.data.DBLocation;
import com.elnelio.data.Location;
import com.elnelio.lib.Env;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPlace;
import com.elnelio.widget.ImageMagickFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for map clicks, camera moves, AMap positioning, geocoding and
 * POI searches. It is also the Runnable posted as the positioning timeout.
 */
public class PlaceActivity extends ActionBarActivity 
	implements AMap.OnMapClickListener,
		AMap.OnMapLongClickListener,
		AMap.OnCameraChangeListener,
		AMapLocationListener,
		Runnable,
		GeocodeSearch.OnGeocodeSearchListener, 
		PoiSearch.OnPoiSearchListener{
	/**
	 * Static, so it is shared by every instance of this activity and kept across them; initDB
	 * rebuilds it only when it is null or reports that its database is not OK.
	 */
	private static  DBLocation dbLocation=null;
	/**
	 * The place being edited. onCreate replaces this object with the row loaded from dbLocation,
	 * and every later callback mutates that replacement.
	 */
	private Location location=new Location();

	private AMap aMap=null;
	private Marker defaultPositionMarker=null;
	private LocationManagerProxy aMapLocManager = null;  
	/**
	 * Set by the first positioning fix and never cleared, so once any fix has arrived, run() does
	 * nothing.
	 */
	private AMapLocation aMapLocation=null;
	private Circle circle=null;

	/*加载经纬度与地址信息*/
	private GeocodeSearch geocoderSearch = null;
	/**
	 * Holds the most recent POI query; onPoiSearched discards any result whose query is not equal
	 * to this one.
	 */
	private PoiSearch.Query query = null;
	private PoiSearch poiSearch = null;
	
	private MapView mapView=null;
	private SeekBar seekBar=null;
	private TextView locationNameTextView=null;
	private TextView radiusTextView=null;
	private EditText nameEditText=null;
	private EditText addressEditText=null;
	private Button searchButton=null;
	private Button placeButton=null;
	private Button okButton=null;
	private ProgressBar progressBar=null;
	/**
	 * Path of the JPEG written from the map screenshot; it is reassigned with a fresh timestamp on
	 * every OK press.
	 */
	private String snapshotPath="";
	/**
	 * Display width in pixels, read once in onCreate; getZoomByRadius compares it against 350.
	 */
	private int screenWidth=0;


	/**
	 * Search rows shown by ResultAdapter. Each map has the keys name, type (1 for a POI, 2 for a
	 * suggested city), latitude and longitude.
	 */
	private List<Map<String, Object>> results=new ArrayList<Map<String, Object>>();
	/**
	 * The full-screen search dialog, created anew on each search-button press and dismissed when a
	 * POI row is picked.
	 */
	private Dialog dialog=null;
	private AutoCompleteTextView keywordAutoCompleteTextView = null;
	private ResultAdapter resultAdapter =new ResultAdapter();
	
	/**
	 * Sent to the server with the place: 0 only for an instant place lying within 50 of the last
	 * device fix, otherwise 1.
	 */
	private int manual=1;
	
	/**
	 * Lazily creates the shared store, and recreates it if the existing one no longer reports its
	 * database as usable.
	 */
	private static void initDB(Context context){
		if(dbLocation==null||!dbLocation.isDBOK()){
			dbLocation=new DBLocation(Setting.getDB(context));
		}
	}
	
	/**
	 * Shows a dialog whose second button opens this app's system settings page so positioning can
	 * be enabled.
	 */
	private void noLocationDialog(){
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view=LayoutInflater.from(this).inflate(R.layout.layer_notopenlocation, null);
		dialog.setContentView(view);
		dialog.show();
		Button cancel=(Button)view.findViewById(R.id.notopenlocation_layer_cancel);
		Button seton=(Button)view.findViewById(R.id.notopenlocation_layer_seton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		seton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// The app-details settings screen is tried first. If no activity handles it, the
				// general application list is opened instead.
				try{
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:com.elnelio"));
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
				}
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause finishes the activity, so returning to this screen always means a new instance
		// and a new onCreate.
		this.finish();
		this.stopLocation();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.stopLocation();
		mapView.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place);
		getSupportActionBar().hide();
		locationNameTextView=(TextView)this.findViewById(R.id.place_activity_locationname);
		radiusTextView=(TextView)this.findViewById(R.id.place_activity_radius);
		mapView=(MapView)this.findViewById(R.id.place_activity_map);
		seekBar=(SeekBar)this.findViewById(R.id.place_activity_seekbar);
		nameEditText=(EditText)this.findViewById(R.id.place_activity_name);
		addressEditText=(EditText)this.findViewById(R.id.place_activity_address);
		searchButton=(Button)this.findViewById(R.id.place_activity_searchbtn);
		placeButton=(Button)this.findViewById(R.id.place_activity_placebtn);
		okButton=(Button)this.findViewById(R.id.place_activity_settingbtn);
		progressBar = (ProgressBar)this.findViewById(R.id.place_fragment_progress);
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();   
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);     
		screenWidth = dm.widthPixels;  
				
		PlaceActivity.initDB(this);
		this.location.primid=this.getIntent().getIntExtra("id", 0);
		// The loaded row replaces `location` entirely, so the id set on the previous line matters
		// only as the lookup key.
		location=PlaceActivity.dbLocation.getInfoArrByPrimid(this.location.primid);
		// Intent extras are used for a new place (id 0 or no matching row) or for a row owned by
		// another account. The radius defaults to 5000, and the coordinates default to the last
		// device fix in Setting.plcaceLocation.
		if(location.primid<=0||!(location.userprimid==Setting.userAccount.primid)){
			this.location.type=this.getIntent().getIntExtra("type", 0);
			this.location.radius =this.getIntent().getIntExtra("radius", 5000);
			this.location.latitude = this.getIntent().getDoubleExtra("latitude", Setting.plcaceLocation.latitude);
			this.location.longitude = this.getIntent().getDoubleExtra("longitude", Setting.plcaceLocation.longitude);
		}
		// Keeps the radius within the SeekBar range; for example, a stored 0 or 12000 becomes
		// 5000.
		if(location.radius<=0||location.radius>10000){
			location.radius=5000;
		}
		
		boolean locate=false;
		// -1000 in either coordinate is the value this code treats as "no fix". The user is
		// offered the settings dialog, the map starts at fixed fallback coordinates, and a
		// positioning request is fired further down.
		if(location.latitude==-1000||location.longitude==-1000){
			this.noLocationDialog();
			location.latitude=24.633784771951;
			location.longitude=116.14883959293;
			locate=true;
		}
		String name="";
		if(location.instant==1){
			name="附近";
			nameEditText.setEnabled(false);
			addressEditText.setEnabled(false);
		}else{
			// Builds the title from the place type label and the name joined by "-". For example,
			// a label "Home" and name "Gym" give "Home-Gym", while an empty label gives just
			// "Gym". getPlaceType is passed type minus one.
			name=Parameters.getPlaceType(location.type-1);
			if(!Functions.isStringEmpty(location.name)){
				if(!Functions.isStringEmpty(name)){
					name+="-";
				}
				name+=location.name;
			}
			nameEditText.setEnabled(true);
			addressEditText.setEnabled(true);
		}
		
		if(!Functions.isStringEmpty(name)){
			this.locationNameTextView.setText(name);
			this.locationNameTextView.setVisibility(View.VISIBLE);
		}else{
			this.locationNameTextView.setVisibility(View.GONE);
		}
		
		
				
		this.radiusTextView.setText(Functions.getRadiusTag(location.radius,false));
		/* 
		 *设置地图
		 */	
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLongClickListener(this);
		aMap.setOnCameraChangeListener(this);

		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		
		
		// The marker is later moved to follow the camera centre in onCameraChange. It is hidden
		// during upload and shown again by SetHandler.
		defaultPositionMarker =aMap.addMarker(new MarkerOptions().
					   position(new LatLng(location.latitude, location.longitude))
					   .icon(BitmapDescriptorFactory.fromResource(R.drawable.place))
					   .draggable(true).perspective(true));  	
		defaultPositionMarker.showInfoWindow();
		  
		// Creates a proxy here, but positioning only starts when the place button is pressed, and
		// that click handler fetches the proxy again.
		this.aMapLocManager = LocationManagerProxy.getInstance(this);
		
		this.moveCamera(location.latitude, location.longitude,this.location.radius);

		/* 
		 * 设置圆形范围
		 */
		circle=aMap.addCircle(new CircleOptions()
						.center(new LatLng(location.latitude, location.longitude))
						.radius(this.location.radius)
						.strokeColor(Color.argb(60, 6, 167, 225))
						.fillColor(Color.argb(60, 6, 167, 225))
						.strokeWidth(1));
		
		/* 
		 * 设置seekbar
		 */
		seekBar.setMax(10000);
		// Progress is the radius itself, with max 10000 matching the clamp above. Each change
		// re-zooms the camera around the current centre and resizes the circle.
		seekBar.setProgress(this.location.radius);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			@Override
			public void onProgressChanged(SeekBar arg0, int radius, boolean fromUser) {
				location.radius=radius;
				
				// Enforces a minimum radius of 100; for example, dragging to 40 snaps the bar back
				// to 100 and stores radius 100.
				if(radius<100){
					seekBar.setProgress(100);
					location.radius=100;
				}
				moveCamera(location.latitude,location.longitude, location.radius);

				radiusTextView.setText(Functions.getRadiusTag(location.radius,false));
				circle.setRadius(location.radius);	
			}
		});
		
		/**
		 * 定位
		 */
		placeButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The proxy is fetched again here because stopLocation destroys it and sets the
				// field to null after each positioning attempt.
				PlaceActivity.this.aMapLocManager = LocationManagerProxy.getInstance(PlaceActivity.this); 
				if(aMapLocManager!=null){	
					okButton.setEnabled(false);
					placeButton.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
				    // Asks AMap's "lbs" provider for updates with a 2000 ms interval and a 10 m
				    // minimum distance. onLocationChanged(AMapLocation) stops them again after the
				    // first fix.
				    aMapLocManager.requestLocationUpdates("lbs", 2000, 10, PlaceActivity.this);
			        Handler handler = new Handler();  
			        // After 12 s, run() re-enables the buttons and stops positioning if no fix has
			        // arrived by then.
			        handler.postDelayed(PlaceActivity.this, 12000);
				}
			}
		});

		// Runs only when onCreate fell back to the fixed coordinates, so a real position replaces
		// them as soon as possible.
		if(locate){
			this.placeButton.performClick();
		}

		/**
		 * 搜索
		 */
		searchButton.setOnClickListener(new View.OnClickListener() {
			private ListView keywordsListView = null;
			private TextView notFoundTextView=null;
			private List<String> tips = new ArrayList<String>(); 
			@Override
			public void onClick(View v) {
				dialog=new Dialog(PlaceActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(PlaceActivity.this).inflate(R.layout.layer_place_search, null);
				dialog.setContentView(view);
				dialog.show();
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				dialogWindow.setAttributes(lp);
					
				keywordAutoCompleteTextView=(AutoCompleteTextView)dialog.findViewById(R.id.placesearch_layer_keyworkd);
				keywordsListView = (ListView)dialog.findViewById(R.id.placesearch_layer_keyworkds);
				notFoundTextView=(TextView)dialog.findViewById(R.id.placesearch_layer_notfound);
				// From here on, the activity's searchButton field points at the dialog's button
				// instead of the button in the main layout.
				searchButton=(Button)dialog.findViewById(R.id.placesearch_layer_searchbtn);
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doSearchQuery(keywordAutoCompleteTextView.getText().toString().trim(),"");
					}
				});
				keywordAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
						doSearchQuery(parent.getItemAtPosition(position).toString().trim(),"");
					}
				});
				// Every keystroke sends an Inputtips request for the trimmed text. Each reply
				// rebuilds the suggestion list from the tip names and installs a new adapter.
				keywordAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
					private String newText = "";
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						newText = keywordAutoCompleteTextView.getText().toString().trim();
						Inputtips inputTips = new Inputtips(PlaceActivity.this,
								new Inputtips.InputtipsListener() {
							@Override
							public void onGetInputtips(List<Tip> tipList,int rCode) {
								if (tipList != null) {
									tips = new ArrayList<String>();
									for (Tip tip : tipList) {
										tips.add(tip.getName());
							    	}
									ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(PlaceActivity.this, R.layout.layer_placesearch_autocomplete, tips);
									keywordAutoCompleteTextView.setAdapter(aAdapter);
									aAdapter.notifyDataSetChanged();
								}
							}
						});
					
						try {
							inputTips.requestInputtips(newText, "");
						} catch (AMapException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// The shared resultAdapter reads `results`, and the not-found text is shown
				// whenever that list is empty, including right after onPoiSearched clears it.
				keywordsListView.setAdapter(resultAdapter);
				keywordsListView.setEmptyView(notFoundTextView);
			}
		});
		
		this.okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The typed name is uploaded for every place but the instant one ("附近").
				final  String name=PlaceActivity.this.nameEditText.getText().toString().trim();
				if(Functions.isStringEmpty(name)){
					Toast.makeText(PlaceActivity.this, "请填写位置名称", Toast.LENGTH_LONG).show();
				}else{
					InputMethodManager imm=(InputMethodManager) PlaceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);      
					// Hides the keyboard using the window token of whichever view currently has
					// focus.
					if (imm.isActive()) {      
						imm.hideSoftInputFromWindow(PlaceActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					}
					// The marker stays hidden from here until SetHandler handles the server reply.
					// Both buttons are disabled for the same span, so only one upload runs at a
					// time.
					defaultPositionMarker.setVisible(false);
					progressBar.setVisibility(View.VISIBLE);
					okButton.setEnabled(false);
					placeButton.setEnabled(false);
					
					 Handler handler = new Handler();  
				      // The screenshot is requested 200 ms after the button press and delivered
				      // asynchronously to onMapScreenShot.
				      handler.postDelayed(new Runnable() {
				 		
						@Override
						public void run() {
							PlaceActivity.this.aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
							
								@Override
								public void onMapScreenShot(Bitmap bitmap) {
									// The file name is built from the current time in milliseconds
									// inside the cache directory that Env returns.
									PlaceActivity.this.snapshotPath=Env.getCacheDir(PlaceActivity.this)+System.currentTimeMillis()+".jpg";
									try {
										FileOutputStream fOut = new FileOutputStream(PlaceActivity.this.snapshotPath);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
										fOut.flush();
										fOut.close();
									} catch (IOException e) {
										e.printStackTrace();
									}

									// manual is recomputed on each upload. For an instant place,
									// for example, a distance of 30 from the device fix gives 0
									// and a distance of 80 gives 1.
									manual=1;
									if(location.instant==1){
										if(Functions.distanceOfTwoPoints(location.latitude, location.longitude, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude)<50){
											manual=0;
										}
									}
									
									
										

									// If writing the JPEG failed so that no file exists, the place
									// is sent through SyncPlace without an image instead.
									if(new File(snapshotPath).exists()){
										final String snapshotPathTemp=Env.getCacheDir(PlaceActivity.this)+System.currentTimeMillis()+"_2.jpg";		
										// The processed copy, with the "_2.jpg" suffix, is the
										// file uploaded. The raw snapshot is not used further
										// here.
										ImageMagickFunction.getMapImage(snapshotPath, snapshotPathTemp);
										PlacePage placePage = new PlacePage(Setting.homeURL,Setting.encoding,PlaceActivity.this);
										placePage.SetOnSetPlaceCallBack(new PlacePage.SetPlaceCallBack() {
											private SetHandler setHandler=new SetHandler(PlaceActivity.this);
											
											@Override
											public void onSetPlaceCallBack(int promt,Location location) {
												
												// The callback's result code becomes the
												// Message.what that SetHandler switches on.
												setHandler.obtainMessage(promt).sendToTarget(); 		
											}
										});
										
										placePage.setPlace(location.primid,
												new File(snapshotPathTemp),
												location.instant==1?"附近":name,
												location.address,
												location.latitude,
												location.longitude,
												location.radius,
												location.instant,
												location.provincename,
												location.cityname,
												location.districtname,
												manual,
												location.type,
												location.begintime,
												location.endtime);
									}else{
										// Sends the same fields as the PlacePage branch, minus the
										// image file, and reports through an equivalent callback.
										SyncPlace syncPlace = new SyncPlace(Setting.homeURL,Setting.encoding,PlaceActivity.this);
										syncPlace.setPlace(location.primid,
												location.instant==1?"附近":name,
												location.address,
												location.latitude,
												location.longitude,
												location.radius,
												location.instant,
												location.provincename,
												location.cityname,
												location.districtname,
												manual,
												location.type,
												location.begintime,
												location.endtime);
										
										syncPlace.setOnSetPlaceCallBack(new SyncPlace.SetPlaceCallBack() {
											private SetHandler setHandler=new SetHandler(PlaceActivity.this);
											@Override
											public void onSetPlaceCallBack(int promt,
													Location location) {
												setHandler.obtainMessage(promt).sendToTarget(); 		
												
											}
										});
									}
								}
							});
						}
					}, 200);  
				}
				
			}
		});
	}
	
	/**
	 * Does nothing until onCreate has obtained aMap. Otherwise it centres on the point with a zoom
	 * derived from the radius.
	 */
	public void moveCamera(double latitude,double longitude,int radius){
		if(aMap!=null){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), this.getZoomByRadius(radius)));
		}
	}
	/**
	 * Maps a radius to a zoom level in bands, with wide screens (350 px or more) getting one level
	 * more than narrow ones. For example, radius 5000 gives 12 when narrow and 13 when wide, and
	 * radius 1000 gives 14 when narrow and 15 (the default) when wide.
	 */
	public int	 getZoomByRadius(int radius){
		int zoom=15;
		if(screenWidth<350){
			if(radius<=150){
				zoom=17;
			}else if(radius<=350){
				zoom=16;
			}else if(radius<750){
				// default zoom
			}else if (radius<1500) {
				zoom=14;
			}else if (radius<3000) {
				zoom=13;
			}else if(radius<5500){
				zoom=12;
			}else{
				zoom=11;
			}
		}else{
			if(radius<=150){
				zoom=18;
			}else if(radius<=350){
				zoom=17;
			}else if(radius<750){
				zoom=16;
			}else if (radius<1500) {
				// default zoom
			}else if (radius<3000) {
				zoom=14;
			}else if(radius<5500){
				zoom=13;
			}else{
				zoom=12;
			}
		}
		return zoom;
	}

	
	
	/**
	 * 停止定位
	 *
	 */
	private void stopLocation(){
		// Also shows the no-location dialog when no device fix has been recorded and the screen is
		// not finishing. The proxy is released at most once, because the field is nulled afterwards.
		this.progressBar.setVisibility(View.GONE);
		if(!this.isFinishing()&&(Setting.plcaceLocation.latitude==-1000||Setting.plcaceLocation.longitude==-1000)){
			this.noLocationDialog();
		}
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		 }
		aMapLocManager = null;
	}
	
	/**
	 * Starts an async POI search for up to 100 results on page 0. The new query is stored first so
	 * that replies to earlier searches are ignored; the city argument is filled when a
	 * suggested-city row is picked.
	 */
	protected void doSearchQuery(String keyword,String cityCode) {
		query = new PoiSearch.Query(keyword, "", cityCode);
		query.setPageSize(100);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * Asks for a reverse geocode within 200 m of the point, in AMap's "autonavi" coordinate
	 * system; the answer arrives in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {	
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200,"autonavi"));
	}

	/**
	 * Platform positioning callbacks are required by AMapLocationListener; positioning is handled
	 * only in the AMapLocation overload further down.
	 */
	@Override
	public void onLocationChanged(android.location.Location arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// results is replaced and the adapter notified before any check. Type 1 entries are POIs
		// with coordinates. Type 2 entries are suggested cities with -1000 placeholders.
		this.results=new ArrayList<Map<String,Object>>();
		this.resultAdapter.notifyDataSetChanged();
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {
				// Comparing against the stored query drops late replies from a search that a newer
				// one has replaced.
				if (result.getQuery().equals(query)) {
					List<PoiItem> poiItems = result.getPois();
					List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
					// POIs take precedence. Suggested cities are listed only when there are no
					// POIs, and with neither the list stays empty.
					if (poiItems != null && poiItems.size() > 0) {
						for (PoiItem poiItem : poiItems) {
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("name", poiItem.getTitle());
							map.put("type", 1);
							map.put("latitude", poiItem.getLatLonPoint().getLatitude());
							map.put("longitude", poiItem.getLatLonPoint().getLongitude());
							this.results.add(map);
						}
						Toast.makeText(this,"请选择位置", Toast.LENGTH_LONG).show();
						this.resultAdapter.notifyDataSetChanged();
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						for (SuggestionCity suggestionCity : suggestionCities) {
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("name", suggestionCity.getCityName());
							map.put("type", 2);
							map.put("latitude", -1000);
							map.put("longitude", -1000);
							this.results.add(map);
						}
						Toast.makeText(this,"请选择位置所在的城市", Toast.LENGTH_LONG).show();
						this.resultAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	


	/**
	 * Takes the first geocode hit only and moves the marker, camera and circle to it. If the hit
	 * list is empty, a not-found toast is shown instead.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
		progressBar.setVisibility(View.GONE);
		if (rcode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().isEmpty()==false) {
				GeocodeAddress geocodeAddress = result.getGeocodeAddressList().get(0);
				this.location.latitude = geocodeAddress.getLatLonPoint().getLatitude();
				this.location.longitude = geocodeAddress.getLatLonPoint().getLongitude();
				defaultPositionMarker.setPosition(new LatLng(location.latitude,location.longitude));
				this.moveCamera(this.location.latitude,this.location.longitude,this.location.radius);
				circle.setCenter(new LatLng(location.latitude, location.longitude));
			}else{
				Toast.makeText(this,"没有找到指定位置", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		if (rcode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				this.location.provincename=result.getRegeocodeAddress().getProvince().trim();
				this.location.cityname=result.getRegeocodeAddress().getCity().trim();
				// When the reverse geocode returns no city, the province name is used as the city.
				if(Functions.isStringEmpty(this.location.cityname)){
					this.location.cityname=this.location.provincename;
				}
				this.location.districtname=result.getRegeocodeAddress().getDistrict().trim();
				this.location.address =result.getRegeocodeAddress().getFormatAddress().replaceAll(" ","");
				// The name is the space-free formatted address with the first occurrence of each
				// of province, city, district and township removed. For example,
				// province+city+district+township+"Road 5" becomes "Road 5".
				this.location.name=this.location.address.replaceFirst(result.getRegeocodeAddress().getProvince(), "");
				this.location.name=this.location.name.replaceFirst(result.getRegeocodeAddress().getCity(), "");
				this.location.name=this.location.name.replaceFirst(result.getRegeocodeAddress().getDistrict(), "");
				this.location.name=this.location.name.replaceFirst(result.getRegeocodeAddress().getTownship(), "");
				addressEditText.setText(this.location.address);
				addressEditText.setSelection(this.location.address.length());
				// Instant places always show "附近" in the name field instead of the derived name.
				if(this.location.instant!=1){
					nameEditText.setText(this.location.name);
				}else{
					nameEditText.setText("附近");
				}
			}
		}

	}


	/**
	 * Timeout posted by the place button. It acts only if no fix has ever arrived, restoring the
	 * buttons and releasing the positioning proxy.
	 */
	@Override
	public void run() {
		if(this.aMapLocation==null){
			this.okButton.setEnabled(true);
			this.placeButton.setEnabled(true);
			this.stopLocation();
		}
	}
	


	/**
	 * Handles the first AMap fix. It updates the shared device fix and the edited place, fills the
	 * name and address fields, recentres the map, and then stops positioning.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		progressBar.setVisibility(View.GONE);
		this.okButton.setEnabled(true);
		this.placeButton.setEnabled(true);
		if(loc!=null){
			this.aMapLocation=loc;
			// Setting.plcaceLocation is global state: it supplies defaults for later places and is
			// the reference for the 50 and 100 distance checks.
			Setting.plcaceLocation.latitude = loc.getLatitude();
			Setting.plcaceLocation.longitude = loc.getLongitude();
			this.location.latitude = loc.getLatitude();
			this.location.longitude = loc.getLongitude();
			this.location.provincename = loc.getProvince();
			this.location.cityname = loc.getCity();
			this.location.districtname = loc.getDistrict();
			this.location.address = loc.getExtras().getString("desc");
			// Keeps the existing name of a stored instant place; every other place takes the last
			// space-separated token of the address. For example, "A B C" gives the name "C" and
			// the address "ABC".
			if(!(this.location.primid>0&&this.location.instant==1)){
				String[] adds=this.location.address.split(" ");
				int len=adds.length;
				this.location.name=this.location.address.trim();
				// The length check covers an address of only spaces, whose split yields no tokens;
				// the trimmed address then stays as the name.
				if(len>0){
					this.location.name=adds[len-1].trim();
				}
				if(!Functions.isStringEmpty(this.location.name)){
					nameEditText.setText(this.location.name);
				}
			}
			this.location.address =this.location.address.replaceAll(" ","");
			addressEditText.setText(this.location.address);
			addressEditText.setSelection(this.location.address.length());
		
			this.moveCamera(this.location.latitude,this.location.longitude,this.location.radius);
			defaultPositionMarker.setPosition(new LatLng(location.latitude,location.longitude));
			circle.setCenter(new LatLng(location.latitude, location.longitude));
			// Stopping right after the fix makes each button press a one-shot position request.
			this.stopLocation();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
		
	}

	/**
	 * Keeps the marker on the camera centre while the camera moves. The place itself changes only
	 * when the move finishes.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		defaultPositionMarker.setPosition(new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude));
		
	}

	/**
	 * Starts the reverse geocode for the new centre, then takes that centre as the place's
	 * coordinates and recentres the circle.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		this.getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
		this.location.latitude = cameraPosition.target.latitude;
		this.location.longitude = cameraPosition.target.longitude;
		circle.setCenter(new LatLng(location.latitude, location.longitude));
	}	
	
	/**
	 * Renders `results` in the search dialog. Clicking a city row re-searches the current keyword
	 * in that city, and clicking a POI row picks that point.
	 */
	class ResultAdapter extends BaseAdapter {
		private TextView resultTextView = null;
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layer_placesearch_result, parent,	false);
			}
			this.resultTextView = (TextView) convertView.findViewById(R.id.placesearch_layer_result);
			this.resultTextView.setText(results.get(position).get("name").toString());
			this.resultTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The type is stored as an Integer, so it is compared through its string form,
					// where "2" marks a suggested city.
					if(results.get(position).get("type").toString().equals("2")){
						doSearchQuery(keywordAutoCompleteTextView.getText().toString().trim(),results.get(position).get("name").toString());
					}else{
						dialog.dismiss();
						// POI coordinates go through toString and Functions.getDouble; city rows
						// never reach this branch, so their -1000 values are never applied.
						location.latitude=Functions.getDouble(results.get(position).get("latitude").toString());
						location.longitude=Functions.getDouble(results.get(position).get("longitude").toString());
						defaultPositionMarker.setPosition(new LatLng(location.latitude,location.longitude));
						moveCamera(location.latitude,location.longitude,location.radius);
						circle.setCenter(new LatLng(location.latitude, location.longitude));
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Receives the upload result codes. It holds the activity only through a WeakReference, so a
	 * pending message does not keep a closed screen alive.
	 */
	private static class SetHandler extends Handler{
		 private PlaceActivity thePlaceActivity=null; 
		 private WeakReference<PlaceActivity> placeActivity=null;
		 
		 public SetHandler(PlaceActivity placeActivity){
			 this.placeActivity=new WeakReference<PlaceActivity>(placeActivity);
		 }
		 
 		@Override
        public void handleMessage(Message msg) {
			// Messages that arrive after the activity is gone or finishing are dropped without
			// touching the UI.
			thePlaceActivity=placeActivity.get();
 			if(thePlaceActivity==null||thePlaceActivity.isFinishing()){
 				return;
 			}
 			thePlaceActivity.defaultPositionMarker.setVisible(true);
 			thePlaceActivity.progressBar.setVisibility(View.GONE);
 			thePlaceActivity.okButton.setEnabled(true);
 			thePlaceActivity.placeButton.setEnabled(true);
 			// Code 1 means success and closes the screen; -100 and -2 get their own failure
 			// toasts, and any other code gets a generic retry toast.
 			if(msg.what==1){
 				// The success toast depends on the place: one text for an instant place more than
 				// 100 from the device fix, another for an instant place with manual 0, and a plain
 				// one otherwise.
 				if(thePlaceActivity.location.instant==1&&Functions.distanceOfTwoPoints(thePlaceActivity.location.latitude, thePlaceActivity.location.longitude, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude)>100){
					Toast.makeText(thePlaceActivity,"成功设置位置，1小时后恢复手机定位",  Toast.LENGTH_LONG).show();
 				}else if(thePlaceActivity.location.instant==1&&thePlaceActivity.manual==0){
 					Toast.makeText(thePlaceActivity,"成功设置位置，手机定位模式",  Toast.LENGTH_LONG).show();
 				}else{
 					Toast.makeText(thePlaceActivity,"成功设置位置",  Toast.LENGTH_LONG).show();
 				}
 				thePlaceActivity.finish();
 				
 			}else if(msg.what==-100){
 				Toast.makeText(thePlaceActivity,"网络错误，请重试",  Toast.LENGTH_LONG).show();
 			}else if(msg.what==-2){
 				Toast.makeText(thePlaceActivity,"设置失败，超出设置数量限制",  Toast.LENGTH_LONG).show();
 				
 			}else{
 				Toast.makeText(thePlaceActivity,"设置失败，请重试",  Toast.LENGTH_LONG).show();
 			}
        }
    };
}
