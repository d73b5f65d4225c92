package com.didi.thanos.debug.qr.extend.common;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * Each pixel against the mean of the square around it (an eighth of the shorter side, at least 16
 * pixels each way): darker than that by more than the noise margin is black. Good for unevenly lit
 * codes.
 */
public final class LocalBlockBinarizer extends Binarizer {

    private static final int NOISE = 8;

    private BitMatrix mMatrix;

    public LocalBlockBinarizer(LuminanceSource source) {
        super(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
        return getBlackMatrix().getRow(y, row);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (mMatrix != null) {
            return mMatrix;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        byte[] luminances = source.getMatrix();
        // sums[(y + 1) * (width + 1) + x + 1]: the luminance of the pixels above and left of (x, y), inclusive
        long[] sums = new long[(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            long rowSum = 0;
            for (int x = 0; x < width; x++) {
                rowSum += luminances[y * width + x] & 0xff;
                sums[(y + 1) * (width + 1) + x + 1] = sums[y * (width + 1) + x + 1] + rowSum;
            }
        }
        int radius = Math.max(16, Math.min(width, height) / 8);
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - radius);
            int bottom = Math.min(height, y + radius + 1);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - radius);
                int right = Math.min(width, x + radius + 1);
                long sum = sums[bottom * (width + 1) + right] - sums[top * (width + 1) + right]
                        - sums[bottom * (width + 1) + left] + sums[top * (width + 1) + left];
                long count = (long) (bottom - top) * (right - left);
                if (((luminances[y * width + x] & 0xff) + NOISE) * count < sum) {
                    matrix.set(x, y);
                }
            }
        }
        mMatrix = matrix;
        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new LocalBlockBinarizer(source);
    }
}
