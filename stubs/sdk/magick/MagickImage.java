// Stand-in for the ImageMagick port, done over android.graphics: read, scale, crop and write an
// image file (JPEG for .jpg/.jpeg names, PNG otherwise).
package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fakeawt.Rectangle;

import java.io.FileOutputStream;
import java.io.IOException;

public class MagickImage {
	private final Bitmap bitmap;
	private String fileName;

	public MagickImage(ImageInfo info) throws MagickException {
		this(BitmapFactory.decodeFile(info.fileName));
		this.fileName = info.fileName;
	}

	private MagickImage(Bitmap bitmap) throws MagickException {
		if (bitmap == null) {
			throw new MagickException("unreadable image");
		}
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public MagickImage scaleImage(int cols, int rows) throws MagickException {
		return new MagickImage(Bitmap.createScaledBitmap(bitmap, cols, rows, true));
	}

	/** The part of the rectangle outside the image is dropped. */
	public MagickImage cropImage(Rectangle rect) throws MagickException {
		int x = Math.max(rect.x, 0);
		int y = Math.max(rect.y, 0);
		int w = Math.min(rect.x + rect.width, getWidth()) - x;
		int h = Math.min(rect.y + rect.height, getHeight()) - y;
		if (w <= 0 || h <= 0) {
			throw new MagickException("crop area outside the image");
		}
		return new MagickImage(Bitmap.createBitmap(bitmap, x, y, w, h));
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Writes to the file name set on this image; info only names the file it was read from. */
	public boolean writeImage(ImageInfo info) throws MagickException {
		String name = fileName.toLowerCase();
		Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			throw new MagickException(e.getMessage());
		}
	}

	public void destroyImages() {
		bitmap.recycle();
	}
}
