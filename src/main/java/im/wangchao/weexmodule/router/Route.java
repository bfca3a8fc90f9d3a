/*
 * Holds an immutable pairing of a Uri and a Bundle of parameters, built through Builder; the
 * static of and popRoute factories are shortcuts over the same builder. build merges the uri's
 * query parameters into the Bundle, so routers can read them from params() as well as from the
 * uri.
 */
package im.wangchao.weexmodule.router;

import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

/**
 * Des: Route
 */
public class Route {

    /**
     * Its pop scheme is one that MainRouter.verifyRoute accepts, so pop routes reach
     * MainRouter.pop.
     */
    public static final String POP_URI = "pop://default";

    private final Uri mUri;
    private final Bundle mParams;

    private Route(Builder builder) {
        mUri = builder.mUri;
        mParams = builder.mParams;
    }

    public Uri uri() {
        return mUri;
    }

    public Bundle params() {
        return mParams;
    }

    public static Route of(String uri) {
        return new Builder().uri(uri).build();
    }

    public static Route of(Uri uri) {
        return new Builder().uri(uri).build();
    }

    public static Route of(String uri, Bundle params) {
        return new Builder().uri(uri).params(params).build();
    }

    public static Route of(Uri uri, Bundle params) {
        return new Builder().uri(uri).params(params).build();
    }

    public static Builder builder(Uri uri) {
        return new Builder().uri(uri);
    }

    public static Route popRoute() {
        return popRoute(new Bundle());
    }

    public static Route popRoute(Bundle params) {
        return new Builder().uri(POP_URI).params(params).build();
    }

    public static class Builder {

        private Uri mUri;
        private Bundle mParams;

        /**
         * Starting from an empty Bundle lets params and addParam merge into it, and keeps build's
         * null check from firing for new builders.
         */
        public Builder() {
            mParams = new Bundle();
        }

        private Builder(Route route) {
            mUri = route.mUri;
            mParams = route.mParams;
        }

        public Builder uri(String uri) {
            mUri = Uri.parse(uri);
            return this;
        }

        public Builder uri(Uri uri) {
            mUri = uri;
            return this;
        }

        public Builder params(Bundle params) {
            // Adds to, rather than replaces, what earlier params or addParam calls stored; equal
            // keys take the later value.
            mParams.putAll(params);
            return this;
        }

        public Builder addParam(String key, String value) {
            mParams.putString(key, value);
            return this;
        }

        public Builder addParam(String key, Bundle value) {
            mParams.putBundle(key, value);
            return this;
        }

        public Route build() {
            if (mUri == null) {
                throw new NullPointerException("Route.Builder uri can not be null.");
            }
            if (mParams == null) {
                throw new NullPointerException("Route.Builder params can not be null.");
            }

            // Query parameters of the uri are copied into the params
            Set<String> keys = mUri.getQueryParameterNames();
            for (String key : keys) {
                mParams.putString(key, mUri.getQueryParameter(key));
            }
            return new Route(this);
        }
    }


}
