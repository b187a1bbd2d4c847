/*
 * The project's stand-in for the host's Sprite, which it shadows on the class path. MicroEmulator's
 * own Sprite reads every frame but the first of a strip past the end of the image in its
 * pixel-level collision test, so the train could never meet a crossing or another train. This class
 * holds only what GameScreen and TrainGameCanvas call. The reference pixel is always the frame's
 * top-left pixel.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    private Image image;
    private int frameWidth, frameHeight;
    private int frame;
    private int transform;
    // The collision rectangle, in the untransformed frame
    private int collisionX, collisionY, collisionWidth, collisionHeight;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    /**
     * Frames are cut from the image left to right, then top to bottom. The current frame stays
     * if the new image has it, and the collision rectangle becomes the whole frame.
     */
    public void setImage(Image image, int frameWidth, int frameHeight) {
        int[] reference = transformed(0, 0, 1, 1);
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (this.frame >= frameCount()) {
            this.frame = 0;
        }
        defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        fitLayer(reference);
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void nextFrame() {
        this.frame = (this.frame + 1) % frameCount();
    }

    public void setTransform(int transform) {
        int[] reference = transformed(0, 0, 1, 1);
        this.transform = transform;
        fitLayer(reference);
    }

    public void defineCollisionRectangle(int x, int y, int width, int height) {
        this.collisionX = x;
        this.collisionY = y;
        this.collisionWidth = width;
        this.collisionHeight = height;
    }

    /**
     * True when both sprites are visible and their collision rectangles overlap on the screen; at
     * pixel level, some pixel of the overlap must also be opaque in both drawn frames.
     */
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        if (!isVisible() || !other.isVisible()) {
            return false;
        }
        int[] mine = screenCollisionRectangle();
        int[] theirs = other.screenCollisionRectangle();
        int left = Math.max(mine[0], theirs[0]);
        int top = Math.max(mine[1], theirs[1]);
        int width = Math.min(mine[0] + mine[2], theirs[0] + theirs[2]) - left;
        int height = Math.min(mine[1] + mine[3], theirs[1] + theirs[3]) - top;
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] minePixels = pixels(left, top, width, height);
        int[] theirPixels = other.pixels(left, top, width, height);
        for (int i = 0; i < minePixels.length; i++) {
            if ((minePixels[i] >>> 24) != 0 && (theirPixels[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(this.image, frameX(), frameY(), this.frameWidth, this.frameHeight,
                    this.transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    private int frameCount() {
        return (this.image.getWidth() / this.frameWidth) * (this.image.getHeight() / this.frameHeight);
    }

    private int frameX() {
        return this.frame % (this.image.getWidth() / this.frameWidth) * this.frameWidth;
    }

    private int frameY() {
        return this.frame / (this.image.getWidth() / this.frameWidth) * this.frameHeight;
    }

    /**
     * Where the rectangle (x, y, width, height) of the untransformed frame lands in the frame
     * drawn with the current transform, as {x, y, width, height}. Transforms 4 to 7 turn the frame
     * a quarter, so they swap its width and height.
     */
    private int[] transformed(int x, int y, int width, int height) {
        int frameW = this.frameWidth;
        int frameH = this.frameHeight;
        int flipX = this.transform & 2;
        int flipY = this.transform & 1;
        if (this.transform >= 4) {
            int swap = x;
            x = y;
            y = swap;
            swap = width;
            width = height;
            height = swap;
            frameW = this.frameHeight;
            frameH = this.frameWidth;
            flipX = this.transform & 1;
            flipY = this.transform & 2;
        }
        return new int[] {flipX != 0 ? frameW - x - width : x, flipY != 0 ? frameH - y - height : y,
                width, height};
    }

    /**
     * Sizes the layer to the drawn frame and moves it so that the reference pixel, which stood at
     * reference[0], reference[1] in the drawn frame before the change, stays where it was.
     */
    private void fitLayer(int[] reference) {
        int[] size = transformed(0, 0, this.frameWidth, this.frameHeight);
        setSize(size[2], size[3]);
        int[] now = transformed(0, 0, 1, 1);
        move(reference[0] - now[0], reference[1] - now[1]);
    }

    private int[] screenCollisionRectangle() {
        int[] rectangle = transformed(this.collisionX, this.collisionY, this.collisionWidth, this.collisionHeight);
        rectangle[0] += getX();
        rectangle[1] += getY();
        return rectangle;
    }

    // The ARGB pixels of the drawn frame under the given screen rectangle, row by row
    private int[] pixels(int left, int top, int width, int height) {
        Image drawn = Image.createImage(this.image, frameX(), frameY(), this.frameWidth, this.frameHeight,
                this.transform);
        int[] argb = new int[width * height];
        drawn.getRGB(argb, 0, width, left - getX(), top - getY(), width, height);
        return argb;
    }
}
