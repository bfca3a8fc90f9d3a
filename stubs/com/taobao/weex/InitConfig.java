/*
 * Stand-in for the Weex SDK, which no registry serves here: the signatures this project calls,
 * and no script engine.
 */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.URIAdapter;

public class InitConfig {
    private final IWXHttpAdapter httpAdapter;
    private final URIAdapter uriAdapter;

    private InitConfig(Builder builder) {
        httpAdapter = builder.httpAdapter;
        uriAdapter = builder.uriAdapter;
    }

    public IWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public URIAdapter getURIAdapter() {
        return uriAdapter;
    }

    public static class Builder {
        private IWXHttpAdapter httpAdapter;
        private URIAdapter uriAdapter;

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            httpAdapter = adapter;
            return this;
        }

        public Builder setURIAdapter(URIAdapter adapter) {
            uriAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
