// Stand-in for the face SDK's frame descriptor: size, pixel format and upright rotation of one camera preview frame.
package frame;

public class FrameData {
    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    /** rotation: clockwise degrees that turn the raw frame upright. */
    public FrameData(int width, int height, int format, int rotation) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getFormat() { return format; }

    public int getRotation() { return rotation; }
}
