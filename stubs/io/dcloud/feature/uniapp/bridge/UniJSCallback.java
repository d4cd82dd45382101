// Stand-in for the uni-app host: the JavaScript callback that the host hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
