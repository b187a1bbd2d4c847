package unnamed;

import javax.microedition.lcdui.Image;

public class ImageUtil {
    /**
     * A percentage of a size: scale(240, 58) is 139.
     */
    public static int scale(int size, int percent) {
        return size * percent / 100;
    }

    /**
     * Returns the image resized to width x height by nearest-neighbour sampling, alpha kept.
     */
    public static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            int sourceRow = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; ++x) {
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
