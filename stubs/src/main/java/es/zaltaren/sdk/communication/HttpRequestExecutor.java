// Stand-in for the maker's SDK: runs a raw request against the dashboard server. A folder server
// answers only reads: a GET gets the body of the file at the request's path (fresh, never cached),
// as an InputStream on the main looper; any other method answers 405.
package es.zaltaren.sdk.communication;

import android.content.Context;

import java.io.IOException;

public class HttpRequestExecutor {

    public void execute(Context context, HttpRequest request) {
        try {
            if (!"GET".equalsIgnoreCase(request.getMethod())) {
                throw new DashboardServer.ServerException(405, "The server only answers GET, not " + request.getMethod());
            }
            byte[] body = DashboardServer.readBytes(DashboardServer.resolve(request.getUrl()));
            DashboardServer.succeed(request.getCallback(), DashboardServer.stream(body));
        } catch (IOException e) {
            DashboardServer.fail(request.getCallback(), DashboardServer.toError(e));
        }
    }
}
