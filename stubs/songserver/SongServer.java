package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the birthday song server, which cannot be reached from here. It serves a folder of
 * songs, one file per first name (Anna.mp3):
 * a POST to /play_song.php?name/NAME/ answers 200 when the folder has NAME's song (case ignored)
 * and 404 with a small JSON body when it has not; a GET of /files/Name.mp3 sends that file's bytes,
 * or 404. It listens on 127.0.0.1.
 */
public class SongServer {

    public static final String FILES_PATH = "/files/";
    private final File folder;
    private final HttpServer server;

    public SongServer(int port, File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/play_song.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String name = query == null ? "" : query.replaceFirst("^name/", "").replaceFirst("/$", "");
                if (!"POST".equals(exchange.getRequestMethod())) {
                    SongServer.this.sendJson(exchange, 405, "{\"error\":\"POST only\"}");
                } else if (SongServer.this.findSong(name) != null) {
                    SongServer.this.sendJson(exchange, 200, "{\"song\":\"found\"}");
                } else {
                    SongServer.this.sendJson(exchange, 404, "{\"error\":\"no song for this name\"}");
                }
            }
        });
        this.server.createContext(FILES_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String fileName = exchange.getRequestURI().getPath().substring(FILES_PATH.length());
                File song = fileName.endsWith(".mp3") ? SongServer.this.findSong(fileName.substring(0, fileName.length() - 4)) : null;
                if (song == null) {
                    SongServer.this.sendJson(exchange, 404, "{\"error\":\"no such file\"}");
                } else {
                    SongServer.this.send(exchange, 200, "audio/mpeg", Files.readAllBytes(song.toPath()));
                }
            }
        });
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * The song file for a first name, its case ignored, or null when the folder has none.
     */
    private File findSong(String name) {
        File[] songs = this.folder.listFiles();
        if (songs != null && !name.isEmpty()) {
            for (File song : songs) {
                if (song.getName().equalsIgnoreCase(name + ".mp3")) {
                    return song;
                }
            }
        }
        return null;
    }

    private void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    /**
     * Starts the server alone: java -cp target/classes songserver.SongServer PORT FOLDER
     */
    public static void main(String[] args) throws IOException {
        SongServer songServer = new SongServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Song server on http://127.0.0.1:" + songServer.getPort() + "/ serving " + args[1]);
    }
}
