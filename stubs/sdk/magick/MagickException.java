// Stand-in for the ImageMagick port: an image that cannot be read, cropped or written.
package magick;

public class MagickException extends Exception {
	public MagickException(String message) {
		super(message);
	}
}
