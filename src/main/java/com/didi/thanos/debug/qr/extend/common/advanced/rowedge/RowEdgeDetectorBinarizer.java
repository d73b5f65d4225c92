/*
 * Binarizes each row on its own after enlarging the image through the nested ZoomedSource, which
 * repeats every source pixel zoom times across and down. getBlackRow does the work for one
 * enlarged row; getBlackMatrix stacks every row into a matrix once and caches it. The zoom factor
 * is clamped to at least 1 and reused by createBinarizer and the window radius.
 */
package com.didi.thanos.debug.qr.extend.common.advanced.rowedge;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * For small codes: the image is enlarged zoomFactor times (so points found are in enlarged
 * coordinates), then each row is split at the middle of the darkest and lightest pixel near each
 * pixel, so edges decide rather than the overall light.
 */
public final class RowEdgeDetectorBinarizer extends Binarizer {

    private static final int RADIUS = 12;
    private static final int MIN_CONTRAST = 24;

    private final int mZoomFactor;
    private BitMatrix mMatrix;

    public RowEdgeDetectorBinarizer(LuminanceSource source, int zoomFactor) {
        super(new ZoomedSource(source, Math.max(1, zoomFactor)));
        mZoomFactor = Math.max(1, zoomFactor);
    }

    public int getZoomFactor() {
        return mZoomFactor;
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        // A passed row is reused only when it is wide enough, and it is cleared because only black
        // bits are set below.
        if (row == null || row.getSize() < width) {
            row = new BitArray(width);
        } else {
            row.clear();
        }
        byte[] luminances = source.getRow(y, null);
        // The window scales with the zoom, so it spans 12 source pixels on each side, 2·12·zoom +
        // 1 enlarged pixels in all, cut short at the row ends.
        int radius = RADIUS * mZoomFactor;
        for (int x = 0; x < width; x++) {
            int min = 255;
            int max = 0;
            for (int i = Math.max(0, x - radius); i < Math.min(width, x + radius + 1); i++) {
                min = Math.min(min, luminances[i] & 0xff);
                max = Math.max(max, luminances[i] & 0xff);
            }
            int luminance = luminances[x] & 0xff;
            // With enough contrast a pixel is black when it is below the window's midpoint: min
            // 40, max 200 and luminance 100 give 200 < 240, so it is black. Below 24 contrast, as
            // in a flat area, a fixed cut at 128 is used instead.
            if (max - min >= MIN_CONTRAST ? luminance * 2 < min + max : luminance < 128) {
                row.set(x);
            }
        }
        return row;
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (mMatrix == null) {
            BitMatrix matrix = new BitMatrix(getWidth(), getHeight());
            BitArray row = null;
            for (int y = 0; y < getHeight(); y++) {
                row = getBlackRow(y, row);
                matrix.setRow(y, row);
            }
            mMatrix = matrix;
        }
        return mMatrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        // The new source is wrapped and enlarged again by the same factor.
        return new RowEdgeDetectorBinarizer(source, mZoomFactor);
    }

    /**
     * Each pixel of the source repeated zoom times each way.
     */
    private static final class ZoomedSource extends LuminanceSource {
        private final LuminanceSource mSource;
        private final int mZoom;

        ZoomedSource(LuminanceSource source, int zoom) {
            super(source.getWidth() * zoom, source.getHeight() * zoom);
            mSource = source;
            mZoom = zoom;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            int width = getWidth();
            if (row == null || row.length < width) {
                row = new byte[width];
            }
            // With zoom 3, enlarged rows 0 to 2 and columns 0 to 2 all read source pixel (0, 0).
            byte[] sourceRow = mSource.getRow(y / mZoom, null);
            for (int x = 0; x < width; x++) {
                row[x] = sourceRow[x / mZoom];
            }
            return row;
        }

        @Override
        public byte[] getMatrix() {
            int width = getWidth();
            byte[] matrix = new byte[width * getHeight()];
            byte[] row = null;
            for (int y = 0; y < getHeight(); y++) {
                row = getRow(y, row);
                System.arraycopy(row, 0, matrix, y * width, width);
            }
            return matrix;
        }
    }
}
