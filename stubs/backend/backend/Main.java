// Stand-in for the operator backend, which can't be had here: starts it alone on the ports of the arguments or of the
// system properties backend.httpPort / backend.socketPort (defaults 8080 / 8081).
package backend;

public final class Main {
    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.httpPort", 8080);
        int socket = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.socketPort", 8081);
        var backend = Backend.start(http, socket);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend listening on " + backend.baseUrl() + " (socket.io " + backend.socketPort() + ")");
    }
}
