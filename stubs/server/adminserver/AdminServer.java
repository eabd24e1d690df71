// Stand-in for the admin server and the web server of the TVs, which can't be had here: one HTTP server on
// 127.0.0.1 over a data folder. /ctv_admin/consulta_mac_tv.aspx?id=ID answers the configuration kept in the
// folder's file ID.cfg, and nothing for an id that is not registered; every other path is the file of that
// name in the folder, or 404. Run: java stubs/server/adminserver/AdminServer.java PORT FOLDER
package adminserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminServer {
    public final HttpServer http;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AdminServer(int port, Path folder) throws IOException {
        Path data = folder.toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            System.out.println("admin server: GET " + request);
            String path = exchange.getRequestURI().getPath();
            boolean config = path.equals("/ctv_admin/consulta_mac_tv.aspx");
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            Path file = data.resolve(config ? query.replaceFirst("^id=", "") + ".cfg" : path.substring(1)).normalize();
            byte[] body = new byte[0];
            int status = 200;
            if (file.startsWith(data) && Files.isRegularFile(file))
                body = Files.readAllBytes(file);
            else if (!config)
                status = 404;
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new AdminServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("admin server: listening on http://127.0.0.1:" + args[0] + "/");
    }
}
