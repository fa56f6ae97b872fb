package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画 (also called Animation): frames made of image regions, and sequences of frame indices,
 * read from /action/<name>.a. The file, big-endian:
 *   short frameCount; per frame: byte partCount; per part: byte image (index into imageNames),
 *   short sx, sy, w, h (region of that image), short dx, dy (offset from the anchor),
 *   byte transform (a javax.microedition.lcdui.game.Sprite TRANS_* value);
 *   short sequenceCount; per sequence: short length, then that many short frame indices.
 */
public class Sprite {
    /** One sequence: frame indices into the sprite's frame table. */
    static class Sequence {
        int[] frames;
        int frameCount;
    }

    Sequence[] sequences;
    // per frame: the image of each part, and sx, sy, w, h, dx, dy, transform of each part
    private Image[][] partImages;
    private short[][] parts;

    /** Reads the .a file at path; the images are /img/<imageNames[i]>.png. Null on failure. */
    static Sprite load(String path, String[] imageNames) {
        try {
            Image[] images = new Image[imageNames.length];
            for (int i = 0; i < images.length; i++) {
                images[i] = MahjongCanvas.loadImage(imageNames[i]);
            }
            DataInputStream in = new DataInputStream(Sprite.class.getResourceAsStream(path));
            Sprite sprite = new Sprite();
            int frameCount = in.readShort();
            sprite.partImages = new Image[frameCount][];
            sprite.parts = new short[frameCount][];
            for (int f = 0; f < frameCount; f++) {
                int partCount = in.readByte();
                sprite.partImages[f] = new Image[partCount];
                sprite.parts[f] = new short[partCount * 7];
                for (int p = 0; p < partCount; p++) {
                    sprite.partImages[f][p] = images[in.readByte()];
                    for (int k = 0; k < 6; k++) {
                        sprite.parts[f][p * 7 + k] = in.readShort();
                    }
                    sprite.parts[f][p * 7 + 6] = in.readByte();
                }
            }
            sprite.sequences = new Sequence[in.readShort()];
            for (int s = 0; s < sprite.sequences.length; s++) {
                Sequence seq = new Sequence();
                seq.frameCount = in.readShort();
                seq.frames = new int[seq.frameCount];
                for (int j = 0; j < seq.frameCount; j++) {
                    seq.frames[j] = in.readShort();
                }
                sprite.sequences[s] = seq;
            }
            in.close();
            return sprite;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loadAction error " + path);
            return null;
        }
    }

    /** Draws every part of frame at anchor (x, y). */
    void drawFrame(Graphics g, int frame, int x, int y) {
        short[] p = parts[frame];
        for (int i = 0; i < partImages[frame].length; i++) {
            int k = i * 7;
            ImageUtil.drawRegion(g, partImages[frame][i], p[k], p[k + 1], p[k + 2], p[k + 3], p[k + 6],
                    x + p[k + 4], y + p[k + 5]);
        }
    }
}
