/*
 * Command-line entry point that parses options into a MOS instance and prepares its configuration
 * directory. It then either runs a job file or feeds console lines to MOS.fetch until fetch
 * returns true, input ends or the console closes. In every case it closes MOS and exits with its
 * exit code.
 */
package mos;

import io.Console;

public class MyConsole extends Console {
	private static MOS	m;

	public MyConsole(MOS mos) {
		super(mos);
	}

	public static void main(String[] args) {
		m = new MOS();
		if ( args.length > 0 ) {

			// Options are matched whole as regexes; those taking a value consume the next
			// argument, and -d may repeat to raise the debug level.
			for (int i = 0; i < args.length; i ++ )
				if ( args[i].matches("-silent"))
					m.silent = true;
				else if ( args[i].matches("-j") ) {
					m.setPassword( MOS.loadPW( args[++i]));
				} else if ( args[i].matches("-u") ) {
					m.setUser(args[++i]);
				} else if ( args[i].matches("-d") )
					m.debug ++;
				else if ( args[i].matches("-dhttp") ) {
					m.httptrace = args[++i];
				}
				else if ( args[i].matches("-dlog") ) {
					m.debugtrace = args[++i];
					// Also copied into the static, since MOSLogin and VCap read MOS.debugTrace.
					MOS.debugTrace = m.debugtrace;
				}
				else if ( args[i].matches("-nohome") ) {
					m.HomeCall = false;
				} 
				else if ( args[i].matches("-job") ) {
					m.jobFile = args[++i];
					m.job = true;
				}
				else if ( args[i].matches("-jobAuto") ) {
					m.jobAutoClose = Integer.parseInt(args[++i]);
				}
				else if ( args[i].matches("-queue") ) {
					m.queueMap( args[++i]);
				}
				else if ( args[i].matches("-conf") ) {
					m.confDirNeeded = true;
					m.setUserDir(args[++i]);
				}
		}
		MyConsole mc = new MyConsole(m);
		String q = "> ";
        
		try { 
			m.initConfDir(false);
			// Set before check4Update and fetch run.
			m.console = mc;
			if (!m.silent && m.HomeCall ) m.check4Update();

			if ( ! m.job ) {
				m.console.start();
				String line;
				do {
					if (!m.silent) System.out.print(q);
					line = mc.getLine();
					if ( m.fetch(line) ) break;
					if ( mc.isClosed() || mc.isStopped())  break;  
				} while (line != null);
			} else {
				m.runJob();
			}

		} catch (Exception e) {
			System.out.println("ERROR - " + e.getMessage());
			e.printStackTrace();
			Throwable t = e.getCause();
			while ( t != null ) {
				System.out.println("Caused-by: " +  t.getMessage() );
				t.printStackTrace();
				t = t.getCause();
			}

			System.out.println("INFO: exit program after exception");
			// Any exception ends the session with exit code -1 after its cause chain is printed;
			// close still runs below.
			m.exitCode = -1;

		}
		try {
			m.close();
		} catch (Exception e) {
			m.exitCode = -1;
		}
		System.exit(m.exitCode);
	}

}
