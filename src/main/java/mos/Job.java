package mos;

import java.lang.reflect.Method;

/**
  * Job to be run by MOS
  * name    can be the job id or job name
  * command is the command line what to run
  * stopped is to control job stop
  * schedule is to check the exectute time
  * callback are MOS methods
  */
public class Job
{
  final String command;
  final String name;
  private final int time;
  private final int repeat;
  private final Class callerClass;
  private final java.lang.reflect.Method callback;
  private final Object[] arguments;
  StringBuilder out;
  Long schedule = 0L;

  Job(String ns, int t, int r, String c, Class cl, java.lang.reflect.Method m, Object[] o)
  {
    time   = t;             // start time
    // Repeat is given in seconds and kept in milliseconds, but the start time is added as
    // milliseconds.
    repeat = r*1000;        // repeat interval
    callerClass = cl;       // MOS method caller
    callback = m;           // callback from MOS
    arguments = o;          // callback arguments
    command = c;            // command to run

    name = ns;
    setScheduleTime(t);
  }

  Job(String ns,int t, int r, String c)
  {
    this(ns,t,r,c,null,null,null);
  }

  public String getCommand()
  {
    return command;
  }

  private void setScheduleTime(int sec)
  {
     // Each rescheduling also discards the collected output.
     schedule = System.currentTimeMillis() + sec;
     out = new StringBuilder();
  }

  public void setSchedule()
  {
    // A job with no repeat interval is stopped after its run.
    if (repeat > 0)
    {
      setScheduleTime(repeat);
    }
    else
    {
      setStopped();
    }
  }
  // Time to execute ?
  public boolean isScheduleTime()
  {
    if (System.currentTimeMillis() > schedule)
    {
      return true;
    }
    return false;
  }

  // is this job by name 'job' ?
  public boolean isJobName(String job)
  {
    // The given name is used as a regex and must match the whole job name.
    return name.matches(job);
  }

  // This job is stopped and will not be executed anymore
  private boolean stopped = false;
  public boolean isStopped()
  {
    return stopped;
  }
  public void setStopped()
  {
    stopped = true;
  }

  // Not thread safe
  private boolean runs = false;
  public boolean isRunning()
  {
     return runs;
  }
  public boolean setRunning(boolean r)
  {
    // A stopped job can no longer change its running flag, so a job still marked running after
    // stop stays so.
    if (!isStopped())
    {
      runs = r;
    }
    return isRunning();
  }

}
