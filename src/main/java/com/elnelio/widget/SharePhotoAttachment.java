/*
 * Builds a tappable grid of photos for one item and opens a full-screen viewer when a tile is
 * tapped. A caller creates one instance with the pixel width available. The constructor derives
 * three tile sizes from that width once. The caller then calls getView with matching thumbnail and
 * photo lists plus a caption. getView chooses one of nine inflated layouts by list size, loads
 * each photo URI into its ImageView through the shared loader in Setting, resizes the tiles from
 * the precomputed widths and wires each tile to viewPhoto with its index. viewPhoto packs the
 * lists into an Intent and starts ViewPhotoActivity at that index.
 */
package com.elnelio.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.elnelio.R;
import com.elnelio.ViewPhotoActivity;
import com.elnelio.setting.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one frame width and its derived tile sizes, so a single instance can build grids for any
 * number of items of that width. Every size is fixed at construction, so a width change needs a
 * new instance.
 */
public class SharePhotoAttachment {
	
	/**
	 * Used both to inflate the grid layouts and to start the viewer activity, so it must be able
	 * to start activities.
	 */
	private Context context = null;
	/**
	 * Total pixel width one grid row may occupy. Tiles that span the whole row use it as is, as in
	 * the full-screen single photo and the wide top tile of seven photos. The four-photo case also
	 * uses it as the height of its tall first tile.
	 */
	private int frameWidth = 0;
	/**
	 * Side of the smallest square tile, one third of the row after two 4-pixel gaps. It is the
	 * most common tile size, used by every layout from two photos up in non-full-screen mode.
	 */
	private int smallFrameWidth = 0;
	/**
	 * Width left after one small tile and one 4-pixel gap, so a mid tile and a small tile fill a
	 * row side by side. For three, five and six photos it is also the side of the large first
	 * square.
	 */
	private int midFrameWidth = 0;
	/**
	 * Side of each square when two photos share a row in full-screen mode; no other case reads it.
	 */
	private int halfFrameWidth = 0;
	/**
	 * Chosen once per instance and read only by the one- and two-photo branches of getView. The
	 * other counts size their tiles the same way regardless.
	 */
	private boolean isFullScreen = false;
	
	/**
	 * The width is taken as already measured in pixels. Zero or a small width yields zero or
	 * negative tile sizes that are passed straight into layout params. For example, frameWidth 4
	 * gives small 0 (integer -4/3 is -1, so small is really -1) and mid 1.
	 */
	public SharePhotoAttachment(Context context, int frameWidth, boolean isFullScreen) {
		this.context = context;
		this.frameWidth = frameWidth;
		// (frameWidth - 8)/3 is integer division, so the value is truncated before Math.round sees
		// it. For frameWidth 300, 292/3 gives 97, and three small tiles with two 4-pixel gaps span
		// 3*97 + 8 = 299 pixels.
		this.smallFrameWidth = Math.round((frameWidth - 8)/3);
		// For frameWidth 300 this is 300 - 97 - 4 = 199. A mid tile, a 4-pixel gap and a small
		// tile therefore add up to exactly frameWidth.
		this.midFrameWidth = frameWidth - this.smallFrameWidth - 4;
		// frameWidth/2 is integer division as well: 300/2 - 4 = 146, and an odd width such as 301
		// also gives 150 - 4 = 146. Two half tiles plus the second tile's 4-pixel left margin take
		// 296 pixels.
		this.halfFrameWidth = Math.round(frameWidth/2 - 4);
		this.isFullScreen = isFullScreen;
	}
	
	/**
	 * Starts the viewer for the tapped tile. It runs from the click listeners, not from getView,
	 * so it sees the lists as they are at tap time. The full lists are sent, not only the tiles
	 * shown, so with twelve photos the viewer receives all twelve while the grid shows nine.
	 * position is the zero-based index of the tapped tile and is not range-checked here.
	 */
	private void viewPhoto(final List<String> thumbs, final List<String> photos, final String content, int position) {
		// The listeners hold the caller's list references, so the sizes are compared again at tap
		// time. A mismatch makes the tap do nothing.
		if(thumbs.size() != photos.size()) {
			return;
		}
		
		Intent intent = new Intent(context, ViewPhotoActivity.class);
		// Three parallel lists are built with one entry per photo, so index i in each refers to
		// the same photo.
		ArrayList<String> thePaths = new ArrayList<String>();
		ArrayList<String> theNames = new ArrayList<String>();
		ArrayList<String> theThumbs = new ArrayList<String>();
		int nums = thumbs.size();
		for(int i=0; i < nums; i++) {
			// toString on a String element returns that string. A null element would throw here
			// instead of being skipped.
			thePaths.add(photos.get(i).toString());
			theThumbs.add(thumbs.get(i).toString());
			// The same caption is repeated once per photo, so the name list always has the same
			// length as the path and thumbnail lists.
			theNames.add(content);
		}
		intent.putStringArrayListExtra("path", thePaths);
		intent.putStringArrayListExtra("thumb", theThumbs);
		intent.putStringArrayListExtra("name", theNames);
		// The tapped index goes as an int extra, so the viewer can open on that photo among the
		// lists sent above.
		intent.putExtra("default", position);  
		// With a context that is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the
		// intent; none is set here.
		context.startActivity(intent);
	}
	
	/**
	 * Returns a new, unattached grid view, or null when the two lists differ in size or are empty,
	 * since no branch matches size 0. In the grid only photos are loaded into the tiles; thumbs
	 * take part in the size checks and are handed to the viewer. Each branch inflates its layout,
	 * fetches the tiles by id, starts loading the photos, overrides each tile's size and margins
	 * from the precomputed widths, and attaches one click listener per tile. The tiles' layout
	 * params come from their parents in the inflated layout, so getLayoutParams is non-null here
	 * even though inflate is given no root.
	 */
	public View getView(final List<String> thumbs, final List<String> photos, final String content) {
		View photoView = null;
		
		// Mismatched lists are rejected before any inflation, so callers must handle a null
		// return.
		if(thumbs.size() != photos.size()) {
			return null;
		} else if(thumbs.size() == 1) {
			// Inflating with a null root gives the returned view no layout params of its own; the
			// container it is added to supplies them.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo1, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);

			// In full-screen mode the single photo spans the whole row width.
			if(isFullScreen == true) {
				Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
				// Only the width is forced; the height stays as the inflated layout declares it.
				imageView1.getLayoutParams().width = frameWidth;
			} else {
				Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
				imageView1.getLayoutParams().width = midFrameWidth;
				// Outside full screen the photo is limited to mid width and asked to stand at
				// least a small tile tall. With frameWidth 300 that is width 199 and height
				// between 97 and 199.
				imageView1.setMaxHeight(midFrameWidth);
				imageView1.setMinimumHeight(smallFrameWidth);
				imageView1.setMaxWidth(midFrameWidth);
				imageView1.setMinimumHeight(smallFrameWidth);
			}
			
			// The listener captures the list references and caption. Index 0 is the zero-based
			// position viewPhoto sends as the viewer's starting photo. Every later branch follows
			// the same pattern, with tile k passing k - 1.
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
		} else if(thumbs.size() == 2) {
			// Two photos use one layout whose tile sizes depend on the full-screen setting.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo2, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			
			if(isFullScreen == true) {
				Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
				Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			
				// The field edits on the existing params are followed by fresh
				// LinearLayout.LayoutParams of the same size, and the fresh object is the one the
				// view keeps. The margin set on it is what separates this tile from its neighbour.
				imageView1.getLayoutParams().height = this.halfFrameWidth;
				imageView1.getLayoutParams().width = this.halfFrameWidth;
				LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.halfFrameWidth, this.halfFrameWidth);
				imageView1.setLayoutParams(imageView1Layout);
			
				imageView2.getLayoutParams().height = this.halfFrameWidth;
				imageView2.getLayoutParams().width = this.halfFrameWidth;
				LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.halfFrameWidth, this.halfFrameWidth);
				// The second square gets a 4-pixel left margin. In full screen, with frameWidth
				// 300, the pair spans 146 + 4 + 146 = 296 pixels.
				imageView2Layout.setMargins(4, 0, 0, 0);
				imageView2.setLayoutParams(imageView2Layout);
			} else {
				Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
				Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			
				// Outside full screen both photos are small squares, 97 + 4 + 97 = 198 pixels for
				// frameWidth 300. That leaves room the size of one more small tile.
				imageView1.getLayoutParams().height = this.smallFrameWidth;
				imageView1.getLayoutParams().width = this.smallFrameWidth;
				LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
				imageView1.setLayoutParams(imageView1Layout);
			
				imageView2.getLayoutParams().height = this.smallFrameWidth;
				imageView2.getLayoutParams().width = this.smallFrameWidth;
				LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
				imageView2Layout.setMargins(4, 0, 0, 0);
				imageView2.setLayoutParams(imageView2Layout);
			}
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
		} else if(thumbs.size() == 3) {
			// Three photos pair one mid-sized square with two small squares.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo3, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			
			// The first tile is a mid square, 199 by 199 for frameWidth 300.
			imageView1.getLayoutParams().height = this.midFrameWidth;
			imageView1.getLayoutParams().width = this.midFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.midFrameWidth, this.midFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			// The second tile is a small square with a left margin only. Two small squares and a
			// 4-pixel gap span 97 + 4 + 97 = 198, one pixel short of the mid square's 199.
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The third tile carries both a 4-pixel left and a 4-pixel top margin, unlike the
			// second, which has only the left one.
			imageView3Layout.setMargins(4, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
		} else if(thumbs.size() == 4) {
			// Four photos pair one tall tile with three small squares.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo4, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);

			// The first tile is mid wide and a full frameWidth tall, 199 by 300 for frameWidth
			// 300. Three small squares with two 4-pixel gaps measure 3*97 + 8 = 299, one pixel
			// less than that height.
			imageView1.getLayoutParams().height = this.frameWidth;
			imageView1.getLayoutParams().width = this.midFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.midFrameWidth, this.frameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// Only the first of the three small tiles gets no top margin; the next two get 4
			// pixels on top and left.
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView3Layout.setMargins(4, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView4Layout.setMargins(4, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
		} else if(thumbs.size() == 5) {
			// Five photos have two tall tiles in the first row and three small squares beneath.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo5, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			ImageView imageView5 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo5);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(4).toString(), imageView5, Setting.displayImageOptionsWithoutDefault);
			
			// The first tile is a mid square, so together with the second tile's 4-pixel margin
			// and small width the first row spans 199 + 4 + 97 = 300 for frameWidth 300.
			imageView1.getLayoutParams().height = this.midFrameWidth;
			imageView1.getLayoutParams().width = this.midFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.midFrameWidth, this.midFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			// The second tile is small wide but mid tall (97 by 199), matching the height of the
			// square beside it.
			imageView2.getLayoutParams().height = this.midFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.midFrameWidth);
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The third tile has a top margin but no left margin, while the fourth and fifth have
			// both. For frameWidth 300, three small tiles with two 4-pixel gaps span 299 pixels.
			imageView3Layout.setMargins(0, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView4Layout.setMargins(4, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView5.getLayoutParams().height = this.smallFrameWidth;
			imageView5.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView5Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView5Layout.setMargins(4, 4, 0, 0);
			imageView5.setLayoutParams(imageView5Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
			imageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 4);
				}
			});
		} else if(thumbs.size() == 6) {
			// Six photos pair one mid square with two small squares, then add three small squares
			// below.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo6, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			ImageView imageView5 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo5);
			ImageView imageView6 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo6);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(4).toString(), imageView5, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(5).toString(), imageView6, Setting.displayImageOptionsWithoutDefault);
			
			// The mid square is 199 by 199 for frameWidth 300, and the two small squares with
			// their margins total 97 + 4 + 97 = 198 along the mid square's side.
			imageView1.getLayoutParams().height = this.midFrameWidth;
			imageView1.getLayoutParams().width = this.midFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.midFrameWidth, this.midFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView3Layout.setMargins(4, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The fourth tile is the only small tile here with a top margin and no left margin;
			// the fifth and sixth carry both.
			imageView4Layout.setMargins(0, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView5.getLayoutParams().height = this.smallFrameWidth;
			imageView5.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView5Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView5Layout.setMargins(4, 4, 0, 0);
			imageView5.setLayoutParams(imageView5Layout);
			
			imageView6.getLayoutParams().height = this.smallFrameWidth;
			imageView6.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView6Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView6Layout.setMargins(4, 4, 0, 0);
			imageView6.setLayoutParams(imageView6Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
			imageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 4);
				}
			});
			imageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 5);
				}
			});
		} else if(thumbs.size() == 7) {
			// Seven photos use one wide tile across the top and six small squares below it.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo7, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			ImageView imageView5 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo5);
			ImageView imageView6 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo6);
			ImageView imageView7 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo7);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(4).toString(), imageView5, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(5).toString(), imageView6, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(6).toString(), imageView7, Setting.displayImageOptionsWithoutDefault);
			
			// The first tile spans the full frameWidth but is only a small tile tall, 300 by 97
			// for frameWidth 300.
			imageView1.getLayoutParams().height = this.smallFrameWidth;
			imageView1.getLayoutParams().width = this.frameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.frameWidth, this.smallFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The second and fifth tiles have a top margin only, while the others below the wide
			// tile have both top and left margins. That gives two groups of three small tiles,
			// each 299 pixels wide for frameWidth 300.
			imageView2Layout.setMargins(0, 4, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView3Layout.setMargins(4, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView4Layout.setMargins(4, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView5.getLayoutParams().height = this.smallFrameWidth;
			imageView5.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView5Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView5Layout.setMargins(0, 4, 0, 0);
			imageView5.setLayoutParams(imageView5Layout);
			
			imageView6.getLayoutParams().height = this.smallFrameWidth;
			imageView6.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView6Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView6Layout.setMargins(4, 4, 0, 0);
			imageView6.setLayoutParams(imageView6Layout);
			
			imageView7.getLayoutParams().height = this.smallFrameWidth;
			imageView7.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView7Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView7Layout.setMargins(4, 4, 0, 0);
			imageView7.setLayoutParams(imageView7Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
			imageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 4);
				}
			});
			imageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 5);
				}
			});
			imageView7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 6);
				}
			});
		} else if(thumbs.size() == 8) {
			// Eight photos use one wide short tile next to a small square, then six small squares.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo8, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			ImageView imageView5 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo5);
			ImageView imageView6 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo6);
			ImageView imageView7 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo7);
			ImageView imageView8 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo8);
			
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(4).toString(), imageView5, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(5).toString(), imageView6, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(6).toString(), imageView7, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(7).toString(), imageView8, Setting.displayImageOptionsWithoutDefault);
			
			// The first tile is mid wide and small tall, 199 by 97 for frameWidth 300. With the
			// second tile's 4-pixel margin and width 97, the pair fills 300 pixels.
			imageView1.getLayoutParams().height = this.smallFrameWidth;
			imageView1.getLayoutParams().width = this.midFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.midFrameWidth, this.smallFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The third and sixth tiles have a top margin only, while the fourth, fifth, seventh
			// and eighth add a left margin as well.
			imageView3Layout.setMargins(0, 4, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView4Layout.setMargins(4, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView5.getLayoutParams().height = this.smallFrameWidth;
			imageView5.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView5Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView5Layout.setMargins(4, 4, 0, 0);
			imageView5.setLayoutParams(imageView5Layout);
			
			imageView6.getLayoutParams().height = this.smallFrameWidth;
			imageView6.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView6Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView6Layout.setMargins(0, 4, 0, 0);
			imageView6.setLayoutParams(imageView6Layout);
			
			imageView7.getLayoutParams().height = this.smallFrameWidth;
			imageView7.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView7Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView7Layout.setMargins(4, 4, 0, 0);
			imageView7.setLayoutParams(imageView7Layout);
			
			imageView8.getLayoutParams().height = this.smallFrameWidth;
			imageView8.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView8Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView8Layout.setMargins(4, 4, 0, 0);
			imageView8.setLayoutParams(imageView8Layout);
			
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
			imageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 4);
				}
			});
			imageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 5);
				}
			});
			imageView7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 6);
				}
			});
			imageView8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 7);
				}
			});
		} else if(thumbs.size() >= 9) {
			// Any size of nine or more lands here and shows only the first nine photos. Every tap
			// still passes the full lists to viewPhoto, so the viewer can reach photos past the
			// ninth.
			photoView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_photo9, null);
			ImageView imageView1 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo1);
			ImageView imageView2 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo2);
			ImageView imageView3 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo3);
			ImageView imageView4 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo4);
			ImageView imageView5 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo5);
			ImageView imageView6 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo6);
			ImageView imageView7 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo7);
			ImageView imageView8 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo8);
			ImageView imageView9 = (ImageView)photoView.findViewById(R.id.attachment_layout_photo9);
			
			// Only indices 0 through 8 are read, so lists longer than nine are never indexed out
			// of range here.
			Setting.imageLoader.displayImage(photos.get(0).toString(), imageView1, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(1).toString(), imageView2, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(2).toString(), imageView3, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(3).toString(), imageView4, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(4).toString(), imageView5, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(5).toString(), imageView6, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(6).toString(), imageView7, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(7).toString(), imageView8, Setting.displayImageOptionsWithoutDefault);
			Setting.imageLoader.displayImage(photos.get(8).toString(), imageView9, Setting.displayImageOptionsWithoutDefault);
			
			// All nine tiles are small squares, 97 by 97 for frameWidth 300. The first has no
			// margin at all.
			imageView1.getLayoutParams().height = this.smallFrameWidth;
			imageView1.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView1Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView1.setLayoutParams(imageView1Layout);
			
			imageView2.getLayoutParams().height = this.smallFrameWidth;
			imageView2.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView2Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The second and third tiles have a left margin only. Three tiles with two gaps span
			// 3*97 + 8 = 299 for frameWidth 300.
			imageView2Layout.setMargins(4, 0, 0, 0);
			imageView2.setLayoutParams(imageView2Layout);
			
			imageView3.getLayoutParams().height = this.smallFrameWidth;
			imageView3.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView3Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView3Layout.setMargins(4, 0, 0, 0);
			imageView3.setLayoutParams(imageView3Layout);
			
			imageView4.getLayoutParams().height = this.smallFrameWidth;
			imageView4.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView4Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			// The fourth and seventh tiles have a top margin only. The remaining tiles have
			// 4-pixel top and left margins.
			imageView4Layout.setMargins(0, 4, 0, 0);
			imageView4.setLayoutParams(imageView4Layout);
			
			imageView5.getLayoutParams().height = this.smallFrameWidth;
			imageView5.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView5Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView5Layout.setMargins(4, 4, 0, 0);
			imageView5.setLayoutParams(imageView5Layout);
			
			imageView6.getLayoutParams().height = this.smallFrameWidth;
			imageView6.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView6Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView6Layout.setMargins(4, 4, 0, 0);
			imageView6.setLayoutParams(imageView6Layout);
			
			imageView7.getLayoutParams().height = this.smallFrameWidth;
			imageView7.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView7Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView7Layout.setMargins(0, 4, 0, 0);
			imageView7.setLayoutParams(imageView7Layout);
			
			imageView8.getLayoutParams().height = this.smallFrameWidth;
			imageView8.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView8Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView8Layout.setMargins(4, 4, 0, 0);
			imageView8.setLayoutParams(imageView8Layout);
			
			imageView9.getLayoutParams().height = this.smallFrameWidth;
			imageView9.getLayoutParams().width = this.smallFrameWidth;
			LayoutParams imageView9Layout = new LinearLayout.LayoutParams(this.smallFrameWidth, this.smallFrameWidth);
			imageView9Layout.setMargins(4, 4, 0, 0);
			imageView9.setLayoutParams(imageView9Layout);
			
			// Each of the nine listeners passes its tile's zero-based index, 0 through 8, as the
			// viewer's starting position.
			imageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 0);
				}
			});
			imageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 1);
				}
			});
			imageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 2);
				}
			});
			imageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 3);
				}
			});
			imageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 4);
				}
			});
			imageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 5);
				}
			});
			imageView7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 6);
				}
			});
			imageView8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 7);
				}
			});
			imageView9.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePhotoAttachment.this.viewPhoto(thumbs, photos, content, 8);
				}
			});
		}
		
		// Still null if no branch was taken, which only happens for empty lists once the size
		// check has passed.
		return photoView;
	}
}
