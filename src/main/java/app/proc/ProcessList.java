/*
 * Builds a list of ProcessInfo2 objects, one for each numeric directory under /proc. Directories
 * whose names do not parse as integers are skipped. If building a ProcessInfo2 fails, its cause is
 * logged under TAG and that process is left out, so the list can be shorter than the number of
 * numeric directories.
 */
package app.proc;

import app.process.info.ProcessInfo2;

import app.xuid.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ProcessList {
  public static final String TAG = "OooO00o";

  public static List listProcesses() {
    List processes = new ArrayList();
    File proc = new File("/proc");
    for (File file : proc.listFiles()) {
      if (file.isDirectory()) {
        int pid;
        try {
          pid = Integer.parseInt(file.getName());
        } catch (NumberFormatException ignore) {
          continue;
        }

        try {
          ProcessInfo2 processInfo = new ProcessInfo2(pid);
          processes.add(processInfo);
        } catch (ProcessInfo2.ProcessInfoException e) {
          Logger2.logException(TAG, e.getCause());
        }
      }
    }
    return processes;
  }
}
