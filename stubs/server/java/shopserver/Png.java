/* Part of the stand-in for the shop's backend: the plain placeholder PNG served for every image path not uploaded, and image codes. */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
    private static final int SIZE = 64;
    private static byte[] cached;

    private Png() {}

    static boolean isImagePath(String path) {
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp");
    }

    /** A 64x64 light-grey RGB square, built once. */
    static synchronized byte[] placeholder() {
        if (cached != null) return cached;
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        int i = 0;
        for (int y = 0; y < SIZE; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < SIZE; x++) {
                boolean border = x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1;
                byte c = (byte) (border ? 0xC0 : 0xE8);
                raw[i++] = c;
                raw[i++] = c;
                raw[i++] = c;
            }
        }
        cached = encode(raw, SIZE, SIZE);
        return cached;
    }

    /** Digits in a 3x5 dot font, 4 pixels a dot, dark on light grey (an image code). */
    static byte[] text(String digits) {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        int dot = 4, w = (digits.length() * 4 + 1) * dot, h = 7 * dot;
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int cx = x / dot - 1, cy = y / dot - 1, n = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && col < 3 && n < digits.length()
                        && font[digits.charAt(n) - '0'].charAt(cy * 3 + col) == '1';
                byte c = (byte) (on ? 0x30 : 0xE8);
                raw[i++] = c;
                raw[i++] = c;
                raw[i++] = c;
            }
        }
        return encode(raw, w, h);
    }

    private static byte[] encode(byte[] raw, int width, int height) {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
