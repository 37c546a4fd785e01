// Stand-in for the uni-app SDK's JS callback: the host implements it to receive a method's result.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
