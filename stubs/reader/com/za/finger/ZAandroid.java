package com.za.finger;

import com.example.zazjni.ZAZJni;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the fingerprint reader's SDK (a USB device, not rebuilt here): a simulated reader
 * with the members the app calls. A run or a test puts a finger image on its sensor with
 * putFinger (256 x 360 pixels of 8-bit grey) and lifts it with liftFinger. There is one reader,
 * so its sensor, image, two template buffers and template store are shared by every instance.
 */
public class ZAandroid {
    private static final int WIDTH = 256, HEIGHT = 360;
    /** A template holds one average grey value a block of 8 x 5 pixels: 32 x 72 = 2304 bytes. */
    private static final int BLOCK_W = 8, BLOCK_H = 5, TEMPLATE_SIZE = 2304;

    private static byte[] sensor;
    private static byte[] image;
    private static final byte[][] buffers = new byte[3][];
    private static final Map<Integer, byte[]> store = new TreeMap<>();
    private static int charLen = TEMPLATE_SIZE;

    public static synchronized void putFinger(byte[] fingerImage) {
        sensor = fingerImage.clone();
    }

    public static synchronized void liftFinger() {
        sensor = null;
    }

    public int ZAZOpenDevice(int fd, int deviceType, int com, int baud, int packageSize, int imageSize) {
        return 0;
    }

    public int ZAZVfyPwd(int addr, byte[] password) {
        return 0;
    }

    public int ZAZSetImageSize(int size) {
        return 0;
    }

    public int ZAZCloseDeviceEx() {
        return 0;
    }

    /** 0 when a finger is on the sensor, its image then being the reader's current image; 2 without. */
    public int ZAZGetImage(int addr) {
        synchronized (ZAandroid.class) {
            if (sensor == null) {
                return 2;
            }
            image = sensor;
            return 0;
        }
    }

    public int ZAZUpImage(int addr, byte[] out, int[] length) {
        if (image == null) {
            return 1;
        }
        System.arraycopy(image, 0, out, 0, Math.min(image.length, out.length));
        length[0] = image.length;
        return 0;
    }

    /** Writes an image as an 8-bit grey BMP file. */
    public int ZAZImgData2BMP(byte[] pixels, String file) {
        int header = 14 + 40 + 256 * 4;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(0x424D);
            out.writeInt(Integer.reverseBytes(header + WIDTH * HEIGHT));
            out.writeInt(0);
            out.writeInt(Integer.reverseBytes(header));
            out.writeInt(Integer.reverseBytes(40));
            out.writeInt(Integer.reverseBytes(WIDTH));
            out.writeInt(Integer.reverseBytes(HEIGHT));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            for (int i = 0; i < 6; i++) {
                out.writeInt(0);
            }
            for (int grey = 0; grey < 256; grey++) {
                out.writeInt(grey << 24 | grey << 16 | grey << 8);
            }
            // Rows go bottom-up.
            for (int y = HEIGHT - 1; y >= 0; y--) {
                out.write(pixels, y * WIDTH, WIDTH);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Makes a template of the current image into buffer 1 or 2. */
    public int ZAZGenChar(int addr, int buffer) {
        if (image == null) {
            return 1;
        }
        byte[] template = new byte[TEMPLATE_SIZE];
        int columns = WIDTH / BLOCK_W;
        for (int i = 0; i < TEMPLATE_SIZE; i++) {
            int x0 = i % columns * BLOCK_W, y0 = i / columns * BLOCK_H, sum = 0;
            for (int y = y0; y < y0 + BLOCK_H; y++) {
                for (int x = x0; x < x0 + BLOCK_W; x++) {
                    sum += image[y * WIDTH + x] & 0xFF;
                }
            }
            template[i] = (byte) (sum / (BLOCK_W * BLOCK_H));
        }
        buffers[buffer] = template;
        return 0;
    }

    public int ZAZSetCharLen(int length) {
        charLen = length;
        return 0;
    }

    /** Copies up to the set template length of a buffer out. */
    public int ZAZUpChar(int addr, int buffer, byte[] out, int[] length) {
        if (buffers[buffer] == null) {
            return 1;
        }
        length[0] = Math.min(Math.min(charLen, out.length), TEMPLATE_SIZE);
        System.arraycopy(buffers[buffer], 0, out, 0, length[0]);
        return 0;
    }

    public int ZAZDownChar(int addr, int buffer, byte[] template, int length) {
        buffers[buffer] = new byte[TEMPLATE_SIZE];
        System.arraycopy(template, 0, buffers[buffer], 0, Math.min(Math.min(length, template.length), TEMPLATE_SIZE));
        return 0;
    }

    /** Merges buffers 1 and 2 into buffer 1; fails when either is empty. */
    public int ZAZRegModule(int addr) {
        if (buffers[1] == null || buffers[2] == null) {
            return 1;
        }
        byte[] merged = new byte[TEMPLATE_SIZE];
        for (int i = 0; i < TEMPLATE_SIZE; i++) {
            merged[i] = (byte) (((buffers[1][i] & 0xFF) + (buffers[2][i] & 0xFF)) / 2);
        }
        buffers[1] = merged;
        return 0;
    }

    public int ZAZStoreChar(int addr, int buffer, int page) {
        if (buffers[buffer] == null) {
            return 1;
        }
        store.put(page, buffers[buffer].clone());
        return 0;
    }

    /** Finds a stored template from page start on that matches the buffer; 9 when none does. */
    public int ZAZHighSpeedSearch(int addr, int buffer, int start, int count, int[] page) {
        ZAZJni jni = new ZAZJni();
        for (Map.Entry<Integer, byte[]> stored : store.entrySet()) {
            int p = stored.getKey();
            if (buffers[buffer] != null && p >= start && p < start + count
                    && jni.matchTwoChar(buffers[buffer], stored.getValue()) > 40) {
                page[0] = p;
                return 0;
            }
        }
        return 9;
    }

    public int ZAZEmpty(int addr) {
        store.clear();
        return 0;
    }
}
