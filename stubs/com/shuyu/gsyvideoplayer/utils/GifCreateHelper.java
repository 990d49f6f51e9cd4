// Stand-in for GSYVideoPlayer's GifCreateHelper (not served): while recording it takes a shot of the
// player every frequencyTime ms and keeps it as a PNG in the temp folder; stopGif encodes the shots
// into an animated GIF (fixed 6x6x6 colour cube, LZW) on a background thread and reports to the
// listener from there.
package com.shuyu.gsyvideoplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifCreateHelper {

    private final GSYBaseVideoPlayer mPlayer;
    private final GSYVideoGifSaveListener mListener;
    /** How long each GIF frame shows, in ms. */
    private final int mDelay;
    /** BitmapFactory sample size used when the shots are read back. */
    private final int mInSampleSize;
    /** Shots are kept at 1/scaleSize of the player's size. */
    private final int mScaleSize;
    /** Time between two shots, in ms. */
    private final int mFrequencyTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<File> mFrames = new ArrayList<>();
    private File mTempDir;
    private long mRecordingId;
    private boolean mRecording;

    private final Runnable mShotTask = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            mPlayer.taskShotPic(bitmap -> saveFrame(bitmap));
            mHandler.postDelayed(this, mFrequencyTime);
        }
    };

    public GifCreateHelper(GSYBaseVideoPlayer player, GSYVideoGifSaveListener listener, int delay, int inSampleSize,
                           int scaleSize, int frequencyTime) {
        mPlayer = player;
        mListener = listener;
        mDelay = delay;
        mInSampleSize = Math.max(1, inSampleSize);
        mScaleSize = Math.max(1, scaleSize);
        mFrequencyTime = Math.max(1, frequencyTime);
    }

    /** Starts taking shots into tempDir. */
    public void startGif(File tempDir) {
        tempDir.mkdirs();
        mTempDir = tempDir;
        mRecordingId = System.currentTimeMillis();
        mFrames.clear();
        mRecording = true;
        mHandler.removeCallbacks(mShotTask);
        mHandler.post(mShotTask);
    }

    /** Stops taking shots and writes them to file as a GIF; the listener gets the result. */
    public void stopGif(final File file) {
        mRecording = false;
        mHandler.removeCallbacks(mShotTask);
        final List<File> frames = new ArrayList<>(mFrames);
        mFrames.clear();
        new Thread(() -> {
            boolean success;
            try {
                success = writeGif(frames, file);
            } catch (IOException | RuntimeException e) {
                Debuger.printfError("GIF not written: " + e);
                success = false;
            }
            if (!success) {
                file.delete();
            }
            mListener.result(success, file);
        }, "GifCreateHelper").start();
    }

    private void saveFrame(Bitmap bitmap) {
        if (bitmap == null || !mRecording) {
            return;
        }
        int width = Math.max(1, bitmap.getWidth() / mScaleSize);
        int height = Math.max(1, bitmap.getHeight() / mScaleSize);
        Bitmap frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File out = new File(mTempDir, "gif_" + mRecordingId + "_" + mFrames.size() + ".png");
        try (OutputStream stream = new FileOutputStream(out)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
            mFrames.add(out);
        } catch (IOException e) {
            Debuger.printfError("GIF frame not saved: " + e);
        }
    }

    /** False when there is nothing to write. */
    private boolean writeGif(List<File> frames, File file) throws IOException {
        if (frames.isEmpty()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mInSampleSize;
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            int width = 0;
            int height = 0;
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame;
                try (InputStream in = new FileInputStream(frames.get(i))) {
                    frame = BitmapFactory.decodeStream(in, null, options);
                }
                if (frame == null) {
                    throw new IOException("Unreadable frame " + frames.get(i));
                }
                if (i == 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    writeHeader(out, width, height);
                } else if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                int[] pixels = new int[width * height];
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                writeFrame(out, pixels, width, height, mDelay);
                mListener.process(i + 1, frames.size());
            }
            out.write(0x3B);
        }
        return true;
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes(StandardCharsets.US_ASCII));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) { // 6x6x6 colour cube, the last 40 entries black
            boolean cube = i < 216;
            out.write(cube ? i / 36 * 51 : 0);
            out.write(cube ? i / 6 % 6 * 51 : 0);
            out.write(cube ? i % 6 * 51 : 0);
        }
        // NETSCAPE2.0 extension: loop for ever.
        out.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[] {3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, int[] pixels, int width, int height, int delay) throws IOException {
        out.write(new byte[] {0x21, (byte) 0xF9, 4, 0}); // graphic control: delay in 1/100 s
        writeShort(out, delay / 10);
        out.write(0);
        out.write(0);
        out.write(0x2C); // image descriptor, no local colour table
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        out.write(8); // LZW minimum code size
        byte[] data = lzw(pixels);
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    private static int colourIndex(int argb) {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;
        return (r * 5 + 127) / 255 * 36 + (g * 5 + 127) / 255 * 6 + (b * 5 + 127) / 255;
    }

    /** GIF LZW with 8-bit pixels: clear code 256, end code 257, codes of 9 to 12 bits. */
    private static byte[] lzw(int[] pixels) {
        CodeWriter out = new CodeWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int next = 258;
        out.write(256);
        int prefix = colourIndex(pixels[0]);
        for (int i = 1; i < pixels.length; i++) {
            int pixel = colourIndex(pixels[i]);
            int key = prefix << 8 | pixel;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            out.write(prefix);
            out.growFor(next);
            if (next < 4096) {
                table.put(key, next++);
            } else {
                out.write(256);
                out.size = 9;
                table.clear();
                next = 258;
            }
            prefix = pixel;
        }
        out.write(prefix);
        out.growFor(next);
        out.write(257);
        return out.finish();
    }

    /** Packs codes into bytes, least significant bit first. */
    private static final class CodeWriter {
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
        private int mBuffer;
        private int mCount;
        int size = 9;

        void write(int code) {
            mBuffer |= code << mCount;
            mCount += size;
            while (mCount >= 8) {
                mBytes.write(mBuffer & 0xFF);
                mBuffer >>>= 8;
                mCount -= 8;
            }
        }

        /** The decoder widens its codes once its table reaches the next power of two. */
        void growFor(int next) {
            if (size < 12 && next >= 1 << size) {
                size++;
            }
        }

        byte[] finish() {
            if (mCount > 0) {
                mBytes.write(mBuffer & 0xFF);
            }
            return mBytes.toByteArray();
        }
    }
}
