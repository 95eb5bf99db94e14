// Stand-in for the operator backend, which can't be had here: starts it alone on the port of the first argument or
// of the system property backend.httpPort (default 8080); REST and socket.io share that port.
package backend;

public final class Main {
    public static void main(String[] args) throws Exception {
        var backend = Backend.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.httpPort", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend listening on " + backend.baseUrl() + " (REST and socket.io)");
    }
}
