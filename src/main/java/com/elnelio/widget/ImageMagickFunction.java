/*
 * Static helpers that use the JMagick library to resize, crop and square-crop image files. Each
 * one opens the source by path, transforms it and writes the result to destFile. getMapImage
 * chains three of them, and each step reads and overwrites destFile. The steps are a footer trim,
 * a centred square crop and a final resize to 600 pixels on the longer side. Exceptions are only
 * printed, so callers get no signal that a step failed.
 */
package com.elnelio.widget;

import fakeawt.Rectangle;

import magick.ImageInfo;
import magick.MagickImage;

public class ImageMagickFunction {
    public static void resize(String fromFile, String destFile, int nWeight,
            boolean isZoomOut) {
        try {
            // 打开一个图象
            ImageInfo info = new ImageInfo(fromFile);
            MagickImage image = new MagickImage(info);

            // 指定一个New Weight
            int newWeight = 0;
            // Portrait branch: height is the longer side, so nWeight limits the height.
            if (image.getWidth() < image.getHeight()) {
                // 指定图象的垂直弹出最对大小
                if (image.getHeight() < nWeight) {
                    // A source smaller than nWeight is enlarged to nWeight when isZoomOut is true;
                    // otherwise it keeps its own size.
                    if (isZoomOut) {
                        newWeight = nWeight;
                    } else {
                        newWeight = image.getHeight();
                    }
                } else {
                    newWeight = nWeight;
                }
                // Despite its name, this is the scaled width, kept in proportion with integer
                // division. For 300x600 and nWeight 800, isZoomOut false gives 300x600, while true
                // gives 400x800.
                int newHeight = image.getWidth() * newWeight / image.getHeight();

                // scaleImage takes width then height, so the computed width goes first here.
                MagickImage newImage = image.scaleImage(newHeight, newWeight);

                // 指定新的image.manual的location
                newImage.setFileName(destFile);
                // 真正把图象写入文件
                newImage.writeImage(info);
                newImage.destroyImages();
            } else {
                // 指定图象的水平弹出最对大小
                if (image.getWidth() < nWeight) {
                    if (isZoomOut) {
                        newWeight = nWeight;
                    } else {
                        newWeight = image.getWidth();
                    }
                } else {
                    newWeight = nWeight;
                }
                // Example: 1000x500 with nWeight 800 gives 800 wide and 500*800/1000 = 400 high.
                int newHeight = image.getHeight() * newWeight / image.getWidth();

                MagickImage newImage = image.scaleImage(newWeight, newHeight);

                // 指定新的image.manual的location
                newImage.setFileName(destFile);

                // 真正把图象写入文件
                newImage.writeImage(info);
                newImage.destroyImages();
            }
            // The source image is released only after the scaled copy has been written.
            image.destroyImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the w×h area whose top-left corner is (x, y) into destFile. The finally block
     * releases both images, whether or not the crop succeeded.
     */
    public static void cropImage(String fromFile, String destFile, int x,
            int y, int w, int h) {
        MagickImage image = null;
        MagickImage newImage = null;
        try {
            // 打开一个图象
            ImageInfo info = new ImageInfo(fromFile);
            image = new MagickImage(info);

            Rectangle rect = new Rectangle(x, y, w, h);

            newImage = image.cropImage(rect);

            newImage.setFileName(destFile);

            // 真正把图象写入文件
            newImage.writeImage(info);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (newImage != null) {
                newImage.destroyImages();
            }
            if (image != null) {
                image.destroyImages();
            }
        }
    }

    /**
     * Performs the same rectangle crop as cropImage, with the same cleanup.
     */
    public static void chopImage(String fromFile, String destFile, int x,
            int y, int w, int h) {
        MagickImage image = null;
        MagickImage newImage = null;
        try {
            // 打开一个图象
            ImageInfo info = new ImageInfo(fromFile);
            image = new MagickImage(info);

            Rectangle rect = new Rectangle(x, y, w, h);

            newImage = image.cropImage(rect);

            newImage.setFileName(destFile);

            // 真正把图象写入文件
            newImage.writeImage(info);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (newImage != null) {
                newImage.destroyImages();
            }
            if (image != null) {
                image.destroyImages();
            }
        }

    }

    public static void getSquareImage(String fromFile, String destFile) {
        try {
            // 打开一个图象
            ImageInfo info = new ImageInfo(fromFile);
            MagickImage image = new MagickImage(info);

            int w = image.getWidth();
            int h = image.getHeight();
            // c is the shorter side, the edge length of the square.
            int c = w > h ? h : w;

            // The square is centred: an 800x600 image gives c = 600, x = 100, y = 0.
            int x = (w - c) / 2;
            int y = (h - c) / 2;
            // This image is only used for its size, so it is released before cropImage reopens the
            // file by path.
            image.destroyImages();

            ImageMagickFunction.cropImage(fromFile, destFile, x, y, c, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMapImage(String fromFile, String destFile) {
        ImageMagickFunction.cropMapImageFooter(fromFile, destFile);
        // The square crop and the resize both read and write destFile, so order matters: the
        // footer trim must produce the file first.
        ImageMagickFunction.getSquareImage(destFile, destFile);
        ImageMagickFunction.resize(destFile, destFile, 600, true);
    }

    public static void cropMapImageFooter(String fromFile, String destFile) {
        try {
            // The longer side is capped at 800 pixels, and smaller images are not enlarged.
            ImageMagickFunction.resize(fromFile, destFile, 800, false);

            ImageInfo info = new ImageInfo(destFile);
            MagickImage image = new MagickImage(info);

            int w = image.getWidth();
            int h = image.getHeight();
            image.destroyImages();

            // 40 pixels are removed from the top and 40 from the bottom: an 800x600 result becomes
            // 800x520, starting at y = 40.
            ImageMagickFunction.cropImage(destFile, destFile, 0, 40, w,
                    h - 80);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
