/*
 * Runs jobs for the GUI on two threads that share a volatile running flag and the runq list. The
 * Scheduler thread scans its job list about every half second, marks due jobs as running and
 * appends them to runq. The manager thread takes one job at a time from runq and passes its
 * command to MOS fetch. After a successful fetch the job is rescheduled and released; when fetch
 * throws, the job is marked stopped and the scheduler drops it. Clearing the running flag ends
 * both loops, and addJob starts the manager when it is not running.
 */
package mos;

import general.RunnableT;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class MOSGuiTaskManager extends RunnableT {

    private Thread       th = null;
    private final MOS    m;
    private final MOSGui mgui;
    private Scheduler    sched;

    MOSGuiTaskManager(MOSGui mgui) {
        this.mgui = mgui;
        this.m = mgui.m;
    }

    /**
     * A new thread is made unless the current one is alive and the running flag is already set;
     * run, not start, sets that flag.
     */
    void start() {
        if (th != null) {
            if (th.isAlive() && running) {
                return;
            }
        }
        th = new Thread(this, "MOSGuiTaskManager");
        th.start();
    }

    /**
     * Clearing running first lets both loops leave at their next check; each join waits at most
     * 100 ms.
     */
    void stop() {
        running = false;
        if (th != null) {
            if (th.isAlive()) {
                try {
                    th.interrupt();
                    th.join(100);
                } catch (InterruptedException e) {
                }
                // The scheduler is stopped here only when the main thread was still alive; else
                // run stopped it on its way out.
                if (sched != null) {
                    sched.stop();
                }
            }
        }
        th = null;
    }

    public boolean hasJob(String name) {
        return getJob(name) != null;
    }

    /**
     * Relies on run having created the scheduler, which addJob waits for.
     */
    public Job getJob(String name) {
        return sched.getJob(name);
    }

    public Job addJob(String name, int time, int repeat, String cli) {
        return addJob(name, time, repeat, cli, null, null);
    }

    /**
     * A method named meth taking a MOS argument is looked up on MOS first, then one taking a
     * MOSGui on MOSGui; with meth null no callback is set and cl is the MOS class.
     */
    public Job addJob(String name, int time, int repeat, String cli, String meth, Object[] o) {
        try {
            // Adding a job starts the manager if needed and waits until run has created the
            // scheduler, a new one after a stop.
            if (!running) {
                // The old scheduler is kept so the loop can see run replace it; after a stop,
                // sched still points to the stopped Scheduler until run assigns a new one.
                Scheduler s = sched;
                start();
                while (sched == s) {
                    sleep(100);
                }
            }
            Class cl = null;
            Method cb = null;
            if (meth != null) {
                try {
                    cb = m.getClass().getMethod(meth, m.getClass());
                } catch (NoSuchMethodException e) {
                }
            }

            if (cb == null && meth != null) {
                cl = mgui.getClass();
                cb = cl.getMethod(meth, mgui.getClass());
            } else {
                cl = m.getClass();
            }
            // A null command adds nothing and returns null, even when a callback was found.
            if (cli == null) {
                return null;
            }
            Job j = new Job(name, time, repeat, cli, cl, cb, o);
            sched.add(j);
            return j;
        } catch (NoSuchMethodException | SecurityException e) {
            m.printerr("ERROR: MOSGuiTaskManager - job " + name + " not added, callback " + meth + " not found - " + e.getMessage());
        }
        return null;
    }

    /**
     * The Scheduler thread appends due jobs and run removes them from the front, so the list is
     * synchronized.
     */
    List<Job>      runq = Collections.synchronizedList(new ArrayList<Job>());
    Long           next = 0l;

    @Override
    public void run() {
        running = true;
        sched = new Scheduler();
        sched.start();

        while (running) {
            Long d = System.currentTimeMillis();
            if (runq.size() > 0) {
                // Each job waits 300 ms before its command is fetched, so at most about three jobs
                // run per second.
                sleep(300);
                Job j = runq.remove(0);
                String command = j.getCommand();
                try {
                    m.fetch(command);
                    // The next schedule is set before the running mark is cleared, because the
                    // Scheduler queues any job that is not running once isScheduleTime reports
                    // true.
                    j.setSchedule();
                    j.setRunning(false);
                    if (m.debug > 2) {
                        m.println("MOSGuiTaskManager::run - job : command :" + j.getCommand() + ": are scheduled for ->" + j.schedule + "  have " + d);
                    }
                } catch (Exception e) {

                    // A failing fetch is not retried: the Scheduler removes stopped jobs on its
                    // next scan.
                    j.setStopped();
                }
            } else {
                sleep(300);
            }
        }
        running = false;
        sched.stop();
    }

    private volatile boolean running = false;

    private class Scheduler extends RunnableT {

        private ArrayList<Job> queue = new ArrayList<Job>();
        private Thread         ths   = null;

        @Override
        public void run() {

            while (MOSGuiTaskManager.this.running) {
                Long d = System.currentTimeMillis();
                synchronized (queue) {
                    for (int i = 0; i < queue.size(); i++) {
                        Job j = queue.get(i);
                        if (m.debug > 2) {
                            m.println("MOSGuiTaskManager::Scheduler::run verify job stopped: " + j.isStopped() + "  running=" + j.isRunning() + " ");
                        }
                        if (j.isStopped()) {
                            // Stepping i back keeps the index on the job that shifted into the
                            // removed slot.
                            queue.remove(i);
                            i--;
                            continue;
                        } else if (!j.isRunning()) {
                            if (j.isScheduleTime()) {
                                // Marking the job running before queuing it stops later scans from
                                // adding it to runq again while it waits.
                                j.setRunning(true);
                                runq.add(j);
                            }
                        }
                    }
                }
                Long l = System.currentTimeMillis();
                if (m.debug > 5) {
                    m.println("MOSGuiTaskManager::Scheduler::run pool for sleep : " + (d + 500 > l) + "  d=" + d + " l=" + l);
                }
                // Sleeps only when the scan took under 500 ms: with d=1000 and l=1200 it sleeps
                // 500 ms, with l=1600 it scans again at once.
                if (d + 500 > l) {
                    sleep(500);
                }
            }

        }

        private void start() {
            if (ths != null) {
                if (ths.isAlive() && MOSGuiTaskManager.this.running) {
                    return;
                }
            }

            ths = new Thread(this, "MOSGuiTaskManager::Scheduler");
            ths.start();
        }

        private void stop() {
            if (ths != null) {
                if (ths.isAlive()) {
                    try {
                        ths.interrupt();
                        ths.join(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
            ths = null;
        }

        private void add(Job j) {
            synchronized (queue) {
                if (!j.isStopped()) {
                    queue.add(j);
                }
            }

        }

        /**
         * Returns the first job whose isJobName matches, or null; holding the queue lock keeps the
         * scan from overlapping the scheduler's removals.
         */
        private Job getJob(String name) {
            synchronized (queue) {
                Iterator<Job> iter = queue.iterator();
                while (iter.hasNext()) {
                    Job j = iter.next();
                    if (j.isJobName(name)) {
                        return j;
                    }
                }
            }
            return null;

        }

    }
}
