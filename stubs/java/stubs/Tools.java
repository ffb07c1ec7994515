/*
 * Stand-in for the tools host (http://tools-host.example:1080/): cgi-bin/pla answers the product
 * lines of stubs/data/pla (all of them: mos.PLA filters), release/version the released version
 * (stubs/data/release) and release/Service.jar the released jar, the file named by the system
 * property stubs.release.jar (default target/Service.jar).
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Tools implements StandIns.Site {

    @Override
    public void handle(StandIns.Request r) throws IOException {
        if (r.path.equals("/cgi-bin/pla")) {
            r.send(200, "text/plain; charset=UTF-8", String.join("\n", StandIns.data("pla")) + "\n");
        } else if (r.path.equals("/release/version")) {
            r.send(200, "text/plain", StandIns.data("release").get(0) + "\n");
        } else if (r.path.equals("/release/Service.jar")) {
            Path jar = Path.of(System.getProperty("stubs.release.jar", "target/Service.jar"));
            if (Files.isRegularFile(jar)) {
                r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=Service.jar");
                r.send(200, "application/java-archive", Files.readAllBytes(jar));
            } else {
                r.send(404, "text/plain", "no release");
            }
        } else {
            r.send(404, "text/plain", "not found");
        }
    }
}
