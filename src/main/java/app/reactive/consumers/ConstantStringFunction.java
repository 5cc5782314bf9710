/*
 * Maps every incoming string to the tag given at construction, ignoring the input entirely, even
 * when it is null.
 */
package app.reactive.consumers;

import io.reactivex.functions.Function;

public final class ConstantStringFunction implements Function<String, String> {
    private final String tag;

    public ConstantStringFunction(String tag) {
        this.tag = tag;
    }

    @Override
    public final String apply(String s) {
        return tag;
    }
}
