/*
 * Builds a request URL from the host prefix, and each setUrl call appends to it rather than
 * replacing it.
 */
package ir.bridelio.user.Server;

import ir.bridelio.user.utility.UrlHelper;

public class Server {
    private String url = UrlHelper.HOST;

    public Server() {

    }

    public void setUrl(String append) {
        this.url += append;
    }

    public String getUrl() {
        return url;
    }
}
