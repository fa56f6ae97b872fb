package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图工具. transform is a javax.microedition.lcdui.game.Sprite TRANS_* value
 * (1 mirror+rot180, 2 mirror, 3 rot180, 5 rot90, 6 rot270); every image is placed by its top-left.
 */
public class ImageUtil {
    /** Region (sx, sy, sw, sh) of img, transformed, with its top-left at (x, y). */
    static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y) {
        g.drawRegion(img, sx, sy, sw, sh, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The whole image, transformed, with its top-left at (x, y). */
    static void drawAnchored(Graphics g, Image img, int x, int y, int transform) {
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
    }

    /** Cell number cell of a strip of equal cellW x cellH cells, counted row by row. */
    static void drawFrameCell(Graphics g, Image strip, int cell, int cellW, int cellH, int transform, int x, int y) {
        int cols = strip.getWidth() / cellW;
        drawRegion(g, strip, cell % cols * cellW, cell / cols * cellH, cellW, cellH, transform, x, y);
    }

    /** Text in colour at (x, y); anchor 0 means TOP | LEFT. */
    static void drawText(Graphics g, String s, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
