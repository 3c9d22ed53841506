package com.garsadex.ssl.vpn.line;

import java.net.UnknownHostException;

/**
 * LineSelector skips both callbacks once its finished flag is set.
 */
public interface LineCallback {
    /**
     * 选路失败回调函数
     *
     * @param error 错误码
     */
    void onError(int error);

    /**
     * 选路成功回调函数
     *
     * @param addr 选路结果地址
     */
    void onContent(String addr) throws UnknownHostException;
}
