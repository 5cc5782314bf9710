// Stand-in for ML Kit's BarcodeScanning entry point, whose detector is native code that cannot run
// on a JVM. Its scanner hands the decoding on to ZXing. It replaces the ML Kit class of the same
// name; the rest of ML Kit (Barcode, InputImage) is the real library.
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.internal.zzj;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike ML Kit, which detects off the calling thread and can return several codes per image, this
 * scanner decodes synchronously with ZXing, and its task holds at most one barcode.
 */
public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner() {
            private final MultiFormatReader reader = new MultiFormatReader();

            @Override
            public Task<List<Barcode>> process(InputImage image) {
                // ML Kit honours the image's rotation; here rotation is ignored, and only the
                // first width×height buffer bytes are read, as luminance.
                ByteBuffer buffer = image.getByteBuffer().duplicate();
                byte[] luma = new byte[image.getWidth() * image.getHeight()];
                buffer.rewind();
                buffer.get(luma);
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
                try {
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    return Tasks.forResult(Collections.singletonList(new Barcode(new Decoded(result))));
                } catch (NotFoundException e) {
                    return Tasks.forResult(Collections.emptyList());
                } finally {
                    reader.reset();
                }
            }

            @Override
            public void close() {
            }
        };
    }

    /** A ZXing result as ML Kit's barcode source. */
    private static class Decoded implements zzj {
        private final Result result;

        Decoded(Result result) {
            this.result = result;
        }

        @Override public Rect zza() {
            Rect box = null;
            for (Point p : zzb()) {
                if (box == null) box = new Rect(p.x, p.y, p.x, p.y); else box.union(p.x, p.y);
            }
            // A 1D code is read along one row: its box gets a height in proportion to its width.
            if (box != null && box.height() == 0) {
                box.inset(0, -Math.max(1, box.width() / 4));
            }
            return box;
        }

        @Override public Point[] zzb() {
            List<Point> points = new ArrayList<>();
            for (ResultPoint p : result.getResultPoints()) {
                points.add(new Point((int) p.getX(), (int) p.getY()));
            }
            return points.toArray(new Point[0]);
        }

        @Override public String zzc() { return result.getText(); }
        @Override public byte[] zzd() { return result.getRawBytes(); }
        @Override public String zze() { return result.getText(); }

        @Override public int zzf() {
            switch (result.getBarcodeFormat()) {
                case CODE_128: return Barcode.FORMAT_CODE_128;
                case CODE_39: return Barcode.FORMAT_CODE_39;
                case CODE_93: return Barcode.FORMAT_CODE_93;
                case CODABAR: return Barcode.FORMAT_CODABAR;
                case DATA_MATRIX: return Barcode.FORMAT_DATA_MATRIX;
                case EAN_13: return Barcode.FORMAT_EAN_13;
                case EAN_8: return Barcode.FORMAT_EAN_8;
                case ITF: return Barcode.FORMAT_ITF;
                case QR_CODE: return Barcode.FORMAT_QR_CODE;
                case UPC_A: return Barcode.FORMAT_UPC_A;
                case UPC_E: return Barcode.FORMAT_UPC_E;
                case PDF_417: return Barcode.FORMAT_PDF417;
                case AZTEC: return Barcode.FORMAT_AZTEC;
                default: return Barcode.FORMAT_UNKNOWN;
            }
        }

        /**
         * ML Kit gives values types such as URL or Wi-Fi with filled fields; this stub calls every
         * code a product, and each field below is null.
         */
        @Override public int zzg() { return Barcode.TYPE_PRODUCT; }
        @Override public Barcode.Email zzh() { return null; }
        @Override public Barcode.Phone zzi() { return null; }
        @Override public Barcode.Sms zzj() { return null; }
        @Override public Barcode.WiFi zzk() { return null; }
        @Override public Barcode.UrlBookmark zzl() { return null; }
        @Override public Barcode.GeoPoint zzm() { return null; }
        @Override public Barcode.CalendarEvent zzn() { return null; }
        @Override public Barcode.ContactInfo zzo() { return null; }
        @Override public Barcode.DriverLicense zzp() { return null; }
    }
}
