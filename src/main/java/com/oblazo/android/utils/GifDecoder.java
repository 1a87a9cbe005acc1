package com.oblazo.android.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Glide's gif decoder with a bitmap provider that allocates plainly, without a pool.
 */
public class GifDecoder extends StandardGifDecoder {

    public GifDecoder() {
        // Nothing is pooled: every obtain allocates a new buffer, and every release does nothing,
        // leaving the old buffer to the garbage collector.
        super(new BitmapProvider() {
            @NonNull
            @Override
            public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
                // A new bitmap for each request, with the size and config the decoder asks for.
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(@NonNull Bitmap bitmap) {
            }

            @NonNull
            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(@NonNull byte[] bytes) {
            }

            @NonNull
            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(@NonNull int[] array) {
            }
        });
    }
}
