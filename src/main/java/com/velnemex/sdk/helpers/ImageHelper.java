/*
 * Saves, reads and deletes JPEG pictures in a private folder under the app's files directory, and
 * resizes, rotates or subsamples bitmaps beforehand. Saving returns the absolute path that the
 * load and delete methods later take; removeAllPictures clears the whole folder.
 */
package com.velnemex.sdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.velnemex.sdk.core.model.Constants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import io.reactivex.Single;

/**
 * Pictures are kept as JPEG files in one folder of the app's internal storage.
 */
public class ImageHelper {

    private static File picturesDir(Context context) {
        File dir = new File(context.getFilesDir(), "shm_pictures");
        // Called before every use so the folder exists; mkdirs does nothing when it is already
        // there.
        dir.mkdirs();
        return dir;
    }

    public static Single<String> savePictureToInternalStorage(Context context, Bitmap bitmap, Long id) {
        return Single.fromCallable(() -> {
            // The file is named by id, so saving the same id again overwrites the earlier file; a
            // null id gives "null.jpg".
            File file = new File(picturesDir(context), id + ".jpg");
            // try-with-resources closes the stream even when compress throws; none of this runs
            // until the Single is subscribed.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_TO_UPLOAD_QUALITY, out);
            }
            return file.getAbsolutePath();
        });
    }

    public static byte[] loadImageFromStoragetoBytes(String path) throws IOException {
        // Reads the whole file into memory; a missing file throws IOException.
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void deleteImageFromStorage(String path) {
        new File(path).delete();
    }

    public static void removeAllPictures(Context context) {
        File[] files = picturesDir(context).listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Scales the bitmap down, keeping its ratio, so that neither side exceeds maxSize. */
    public static Bitmap limitBitmapSize(Bitmap bitmap, int maxSize) {
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest <= maxSize) {
            return bitmap;
        }
        // Example: 4000 x 3000 with maxSize 1000 gives scale 0.25 and a 1000 x 750 bitmap.
        float scale = (float) maxSize / largest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Zero returns the same instance; any other angle makes a new bitmap, turned clockwise for
        // positive degrees.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Decodes the file with the largest power-of-two sampling that keeps it at least reqWidth x reqHeight. */
    public static Bitmap getSampleBitmap(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int sampleSize = 1;
        // Example: 4000 x 3000 asked at 1000 x 700 doubles to 2, then to 4 (1000 x 750), and stops
        // because 8 would leave only 500 pixels of width.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }
}
