/*
 * Builds QR code bitmaps with ZXing. createQRCode encodes the text at error level L with a UTF-8
 * hint, renderResult scales the module matrix by a whole number and centres it in a BitMatrix, and
 * the bits are then copied into a black-and-white ARGB bitmap. calculateScale decides whether
 * renderResult shrinks the requested size to fit a whole-number scale. showQRCode runs
 * createQRCode through an RxJava pipeline and puts the result into an ImageView.
 */
package com.solrilio.tvalbum.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 二维码生成工具类
 */
public class ZxingUtils {

    public static final int QUIET_ZONE_SIZE = 4;

    /**
     * Returns 0, meaning keep the requested size, when the code does not fit or when the space
     * left after the largest whole scale is under 15% of the target. For qrSize 29 and desiredSize
     * 110, scale 3 leaves 23, which is at least 16.5, so 3 is returned; for desiredSize 100 it
     * leaves 13, which is under 15, so 0 is returned.
     */
    public static int calculateScale(int qrSize, int desiredSize) {
        if (qrSize >= desiredSize) {
            return 0;
        }
        int scale = desiredSize / qrSize;
        if (desiredSize - (qrSize * scale) < desiredSize * 0.15) {
            return 0;
        }
        return scale;
    }

    public static Bitmap createQRCode(String content, int outputWidth,
                                      int outputHeight, int desiredMargin) {
        try {
            int myWidth = outputWidth;
            int myHeight = outputHeight;
            if (content == null || "".equals(content)
                    || content.length() < 1) {
                return null;
            }

            // 二维码的纠错级别(排错率),4个级别：
            // L (7%)、M (15%)、Q (25%)、H (30%)
            // 选择L，纠错信息最少，二维码最简洁
            ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
            Hashtable hst = new Hashtable();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            if (hst.containsKey(EncodeHintType.ERROR_CORRECTION))
                // 获取二维码的纠错级别
                errorLevel = ErrorCorrectionLevel.valueOf(hst.get(
                        EncodeHintType.ERROR_CORRECTION).toString());
            if (hst.containsKey(EncodeHintType.MARGIN))
                // 获取二维码图片的边框宽度
                desiredMargin = Integer.parseInt(hst.get(EncodeHintType.MARGIN)
                        .toString());

            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            qrCodeWriter.encode(content,
                    BarcodeFormat.QR_CODE, myWidth, myHeight, hst);
            // Encoder builds the raw module matrix with one byte per module, which renderResult
            // then scales; a WriterException thrown here leads to a null return.
            ByteMatrix byteMatrix = Encoder
                    .encode(content, errorLevel, hst).getMatrix();
            BitMatrix lastMatrix = renderResult(byteMatrix, outputWidth,
                    outputHeight, desiredMargin);
            // With a positive scale renderResult may give a smaller matrix than asked; the pixels
            // stay inside it.
            myWidth = Math.min(myWidth, lastMatrix.getWidth());
            myHeight = Math.min(myHeight, lastMatrix.getHeight());

            // Pixels are stored row by row: a set bit is black and a clear bit is white, at index
            // y * myWidth + x, which matches the stride passed to setPixels.
            int[] pixels = new int[myWidth * myHeight];
            for (int y = 0; y < myHeight; y++) {
                for (int x = 0; x < myWidth; x++) {
                    if (lastMatrix.get(x, y)) {
                        pixels[y * myWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * myWidth + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(myWidth, myHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, myWidth, 0, 0, myWidth, myHeight);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each dark module to a square of multiple by multiple pixels in a matrix at least as
     * large as the code plus its margins; a null matrix throws IllegalStateException.
     */
    public static BitMatrix renderResult(
            ByteMatrix byteMatrix,
            int outputWidth, int outputHeight, int desiredMargin) {
        if (byteMatrix == null) {
            throw new IllegalStateException();
        }
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int outputWidth2 = outputWidth;
        int outputHeight2 = outputHeight;

        // The margin only enters the sizes used to choose the scale; the visible border comes from
        // the padding that centres the modules.
        int qrWidth = width + desiredMargin * 2;
        int qrHeight = height + desiredMargin * 2;
        int minSize = Math.min(outputWidth2, outputHeight2);
        int scale = calculateScale(qrWidth, minSize);
        if (scale > 0) {
            // The integer division happens before the multiply by the margin: qrWidth 29, minSize
            // 110, scale 3 and margin 2 give 87 + (23 / 4) * 2 = 97, so a square request becomes
            // 97 by 97.
            int desiredSize = scale * qrWidth + (minSize - scale * qrWidth) / 4
                    * desiredMargin;
            if (outputWidth2 == outputHeight2) {
                outputWidth2 = outputHeight2 = desiredSize;
            } else {
                // For a request that is not square, the shorter side becomes desiredSize and the
                // longer side keeps its ratio to it.
                if (outputWidth2 > outputHeight2) {
                    outputWidth2 = desiredSize * outputWidth2 / outputHeight2;
                    outputHeight2 = desiredSize;
                } else {
                    outputHeight2 = desiredSize * outputHeight2 / outputWidth2;
                    outputWidth2 = desiredSize;
                }
            }
        }
        // A request smaller than the code plus its margins grows to that size, so multiple is at
        // least 1.
        int qrMaxWidth = Math.max(outputWidth2, qrWidth);
        int qrMaxHeight = Math.max(outputHeight2, qrHeight);
        // Taking the smaller of the two axis ratios keeps the modules square. With 25 modules,
        // margin 2 and a 200 by 200 request, the scale is 0, multiple is 200 / 29 = 6, and the
        // padding is (200 - 150) / 2 = 25 on each side.
        int multiple = Math.min(qrMaxWidth / qrWidth, qrMaxHeight / qrHeight);
        int leftPadding = (qrMaxWidth - (width * multiple)) / 2;
        int topPadding = (qrMaxHeight - (height * multiple)) / 2;
        BitMatrix output = new BitMatrix(qrMaxWidth, qrMaxHeight);
        for (int inputY = 0, outputY = topPadding; inputY < height; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < width; inputX++, outputX += multiple) {
                if (byteMatrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Draws the code on the computation scheduler and shows it on the main thread, where the view
     * may be touched. Empty content gives no bitmap, so nothing is shown.
     */
    public static Disposable showQRCode(final ImageView imageView, final String content, final int size) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // The one size is used for both width and height, with a margin of 2 modules.
                Bitmap bitmap = createQRCode(content, size, size, 2);
                // A null result is turned into an error, so it reaches the error consumer and is
                // logged; RxJava 2 does not allow a null value to be emitted.
                if (bitmap == null) {
                    throw new IllegalArgumentException("no QR code for " + content);
                }
                return bitmap;
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        // Runs on the main thread, and the view is made visible only once a bitmap
                        // arrives; if the returned Disposable is disposed before then, the view is
                        // left unchanged.
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logs.logd("二维码生成失败", String.valueOf(throwable));
                    }
                });
    }

}
