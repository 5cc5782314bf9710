package com.obletix.mobile.foundation.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obletix.mobile.foundation.util.LFFlushedInputStream;
import org.apache.commons.lang.Validate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader to download an image and extract data into the data object.
 */
public class LFBitmapLoader extends LFLoader<Bitmap> {
    @Override
    protected Object readFromServer(final InputStream iStream) throws Exception {
        Validate.notNull(iStream, "<iStream> must be non-null");

        // Work around. See LFFlushedInputStream for more details.
        final InputStream fixAndroidBugInputStream = new LFFlushedInputStream(iStream);

        // decodeStream returns null rather than throwing when the bytes are not a decodable image.
        final Bitmap bitmap = BitmapFactory.decodeStream(fixAndroidBugInputStream);
        // A null bitmap becomes an IOException so it reaches the listener as an LFError and not as
        // an empty success.
        if (bitmap == null) {
            throw new IOException("Image could not be decoded!");
        }

        return bitmap;
    }

    public interface LFBitmapLoaderListener extends LFLoaderListener<Bitmap> { }
}
