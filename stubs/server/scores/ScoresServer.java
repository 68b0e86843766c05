// Stand-in for the scores server that IQScanner.send_data() reports to, which can't be had here:
// the JDK's own HTTP server on 127.0.0.1:80, answering 200 and recording each request it gets.
// stubs/hosts points scores.example at this machine.
package scores;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScoresServer implements AutoCloseable
{
	/** Each request as its method and path, such as "GET /test/db_query.php?game_id=3". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public ScoresServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
