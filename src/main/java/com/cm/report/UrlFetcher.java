/*
 * Gets a URL's body as text, then returns its UTF-8 bytes.
 */
package com.cm.report;

import com.xxx.framework.util.HttpUtil;

final class UrlFetcher {
    byte[] fetch(String url) throws Exception {
        return HttpUtil.get(url).getBytes("UTF-8");
    }
}
