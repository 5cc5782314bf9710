/*
 * Shared consumer for upload state updates; accept receives each UploadState and acts on none of
 * its contents.
 */
package app.reactive.consumers;

import com.velnemex.sdk.core.model.upload.UploadState;

import io.reactivex.functions.Consumer;

public final class UploadStateConsumer implements Consumer<UploadState> {
    public static final UploadStateConsumer INSTANCE = new UploadStateConsumer();

    private UploadStateConsumer() {}

    @Override
    public final void accept(UploadState uploadState) {}
}
