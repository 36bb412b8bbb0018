/*
 * Renders a text string as a QR code bitmap. The ZXing writer encodes the content into a bit
 * matrix of the requested size, and the matrix is copied pixel by pixel into an ARGB bitmap, black
 * for set modules and white otherwise. Returns null for empty input or when encoding fails.
 */
package com.misalia.marauder.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {
    public static Bitmap createQRImage(String content,int widthPix,int heightPix){
        try {
            // Null or empty content yields null before any encoding is attempted.
            if(content == null || "".equals(content) || content.length() < 1){
                return null;
            }
            //配置参数
            Hashtable<EncodeHintType,Object> hints = new Hashtable<EncodeHintType,Object>();
            hints.put(EncodeHintType.CHARACTER_SET,"utf-8");

            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            // Row-major buffer: row i, column j sits at i*widthPix+j, so with width 200 the cell
            // at row 2, column 5 is index 405. The matrix's get takes (x, y), hence the call with
            // (j, i).
            int[] pixel = new int[widthPix * heightPix];
            for(int i = 0; i < heightPix; i++){
                for (int j = 0; j < widthPix; j++){
                    if(bitMatrix.get(j, i)){
                        pixel[i * widthPix + j] = Color.BLACK;
                    }else{
                        pixel[i * widthPix + j] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix,heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixel,0,widthPix,0,0,widthPix,heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
