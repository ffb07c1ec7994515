/*
 * Stand-in for the unix server (SSH) that the ssh command and the Cores tab log in to: Apache MINA
 * SSHD on 127.0.0.1:2222, checking the unix user and password of stubs/data/users, with a real shell.
 */
package stubs;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

import java.io.IOException;

public class UnixServer {

    static void start() throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(2222);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> {
            try {
                for (String l : StandIns.data("users")) {
                    String[] a = l.split(":");
                    if (a[2].equals(user) && a[1].equals(password)) {
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        });
        // Every shell runs as the user of this process, not as the unix user signed in, unlike a
        // real SSH server.
        sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        sshd.start();
    }
}
