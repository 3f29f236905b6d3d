package com.chinaMobile;

import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Follows the server's redirects, also through the cmwap proxy; httpclient's handler does the work.
 */
@SuppressWarnings("deprecation")
class ProxyRedirectHandler extends DefaultRedirectHandler {
}
