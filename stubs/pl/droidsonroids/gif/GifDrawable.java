// Stand-in for android-gif-drawable's GifDrawable, whose decoder is a native library that can't load on the JVM. It
// decodes every frame up front with the JDK's GIF reader (javax.imageio), drawing each frame over the previous one on
// the logical screen as the GIF's disposal methods say, and hands frames out as Bitmaps.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GifDrawable {
  private final int width;
  private final int height;
  private List<int[]> frames = new ArrayList<>();

  /**
   * Any stream is taken here; the library's constructor throws IllegalArgumentException for a
   * stream without mark support.
   */
  public GifDrawable(InputStream stream) throws IOException {
    Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
    if (!readers.hasNext()) throw new IOException("no GIF reader");
    ImageReader reader = readers.next();
    try (ImageInputStream in = ImageIO.createImageInputStream(stream)) {
      reader.setInput(in, false);
      int count = reader.getNumImages(true);
      if (count <= 0) throw new IOException("GIF has no frames");
      Node screen = child(tree(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
      int w = intAttr(screen, "logicalScreenWidth", 0);
      int h = intAttr(screen, "logicalScreenHeight", 0);
      width = w > 0 ? w : reader.getWidth(0);
      height = h > 0 ? h : reader.getHeight(0);
      BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      for (int i = 0; i < count; i++) {
        BufferedImage image = reader.read(i);
        Node meta = tree(reader.getImageMetadata(i), "javax_imageio_gif_image_1.0");
        Node descriptor = child(meta, "ImageDescriptor");
        Node control = child(meta, "GraphicControlExtension");
        int x = intAttr(descriptor, "imageLeftPosition", 0);
        int y = intAttr(descriptor, "imageTopPosition", 0);
        String disposal = control == null ? "none" : attr(control, "disposalMethod");
        int[] before = "restoreToPrevious".equals(disposal) ? canvas.getRGB(0, 0, width, height, null, 0, width) : null;
        Graphics2D g = canvas.createGraphics();
        g.drawImage(image, x, y, null);
        g.dispose();
        frames.add(canvas.getRGB(0, 0, width, height, null, 0, width));
        if ("restoreToBackgroundColor".equals(disposal)) {
          for (int yy = Math.max(0, y); yy < Math.min(height, y + image.getHeight()); yy++) {
            for (int xx = Math.max(0, x); xx < Math.min(width, x + image.getWidth()); xx++) canvas.setRGB(xx, yy, 0);
          }
        } else if (before != null) {
          canvas.setRGB(0, 0, width, height, before, 0, width);
        }
      }
    } finally {
      reader.dispose();
    }
  }

  public int getNumberOfFrames() {
    return frames.size();
  }

  /** Frame {@code index} as it shows on the logical screen. */
  public Bitmap seekToFrameAndGet(int index) {
    return Bitmap.createBitmap(frames.get(index), width, height, Bitmap.Config.ARGB_8888);
  }

  public void recycle() {
    frames = new ArrayList<>();
  }

  public int getIntrinsicWidth() {
    return width;
  }

  public int getIntrinsicHeight() {
    return height;
  }

  private static Node tree(IIOMetadata metadata, String format) {
    return metadata == null ? null : metadata.getAsTree(format);
  }

  private static Node child(Node node, String name) {
    for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (name.equals(c.getNodeName())) return c;
    }
    return null;
  }

  private static String attr(Node node, String name) {
    NamedNodeMap attributes = node == null ? null : node.getAttributes();
    Node a = attributes == null ? null : attributes.getNamedItem(name);
    return a == null ? null : a.getNodeValue();
  }

  private static int intAttr(Node node, String name, int fallback) {
    String value = attr(node, name);
    return value == null ? fallback : Integer.parseInt(value);
  }
}
