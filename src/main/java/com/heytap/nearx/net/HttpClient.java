package com.heytap.nearx.net;

import java.io.IOException;

/** The cloud-config component's HTTP abstraction: one request in, one response out. */
public interface HttpClient {
    /**
     * Transport failures throw IOException, while error statuses come back as a Response2.
     */
    Response2 execute(Request2 request) throws IOException;
}
