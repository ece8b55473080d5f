// Stand-in for the AMap maps SDK's map: keeps markers, circles and the camera as set and renders
// nothing. A camera move answers onCameraChange then onCameraChangeFinish on a later message of
// the main looper; a screenshot is a blank bitmap of the view's size.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private boolean myLocationEnabled;

	AMap(View view) {
		this.view = view;
	}

	/**
	 * Kept but never called: the stub has no touch handling, unlike the SDK's map, which calls
	 * these listeners when the user clicks or long-presses it.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.position;
		camera = position;
		handler.post(() -> {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(position);
				cameraChangeListener.onCameraChangeFinish(position);
			}
		});
	}

	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		handler.post(() -> {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth() > 0 ? view.getWidth() : 480, view.getHeight() > 0 ? view.getHeight() : 800, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.LTGRAY);
			listener.onMapScreenShot(bitmap);
		});
	}
}
