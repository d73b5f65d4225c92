/*
 * Turns a luminance image into a black-and-white matrix with one global cut, computed once and
 * cached, so every row request reads the same matrix. A histogram and a total are built first.
 * Then each candidate cut t is scored by how far apart the means of the pixels at or below it and
 * above it are, weighted by both counts, and the highest-scoring t wins.
 */
package com.didi.thanos.debug.qr.extend.common;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * One threshold for the whole image, the one that best splits its luminance histogram into dark and
 * light (Otsu's method). Good for evenly lit codes.
 */
public final class DodoBinarizer extends Binarizer {

    private BitMatrix mMatrix;

    public DodoBinarizer(LuminanceSource source) {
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
        int[] histogram = new int[256];
        long sum = 0;
        for (byte luminance : luminances) {
            histogram[luminance & 0xff]++;
            sum += luminance & 0xff;
        }
        long total = luminances.length;
        long darkCount = 0;
        long darkSum = 0;
        double bestSpread = 0;
        int threshold = -1;
        // Example: pixels 10, 10, 200, 200. Every t from 10 to 199 splits them 2/2 with means 10
        // and 200, giving a spread of 2·2·190² = 144400. Only a strictly larger spread moves the
        // cut, so it stays at the first one, 10, and the two pixels at 10 become black. t = 255 is
        // not tried because it would leave no light pixels.
        for (int t = 0; t < 255; t++) {
            darkCount += histogram[t];
            darkSum += (long) t * histogram[t];
            long lightCount = total - darkCount;
            // An empty image skips every t as well and ends in the throw below.
            if (darkCount == 0 || lightCount == 0) {
                continue;
            }
            double darkMean = (double) darkSum / darkCount;
            double lightMean = (double) (sum - darkSum) / lightCount;
            double spread = (double) darkCount * lightCount * (lightMean - darkMean) * (lightMean - darkMean);
            if (spread > bestSpread) {
                bestSpread = spread;
                threshold = t;
            }
        }
        if (threshold < 0) {
            // a single shade: nothing to read
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if ((luminances[offset + x] & 0xff) <= threshold) {
                    matrix.set(x, y);
                }
            }
        }
        mMatrix = matrix;
        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new DodoBinarizer(source);
    }
}
