package it.milevo.util.asyncjobs;

import it.milevo.util.logging.LoggingService;

/**
 * This class perform one or more registered jobs in a async Threaded mode
 * 
 * 
 */

public class AsyncJobExecutor {
  /**
   * Shared instance, created on the first call to getDefaultJobExecutor.
   */
  static AsyncJobExecutor defaultJobExecutor = null;

  /**
   * @return the defaultJobExecutor
   */
  public static AsyncJobExecutor getDefaultJobExecutor() {
    if (defaultJobExecutor == null) {
      defaultJobExecutor = new AsyncJobExecutor();
    }
    return defaultJobExecutor;
  }

  /**
   * Will execute a job and returns it's result or an exception
   * 
   * @param jobUnit         the job to be performed
   * @param jobListener     the listener that will be notified
   * @return the newly created Job's ID
   */
  public long doJob(JobUnit jobUnit, JobResultListener jobListener) {
    // Uses Thread.NORM_PRIORITY.
    return doJob(jobUnit, jobListener, Thread.NORM_PRIORITY);
  }

  Object dummySync = new Object();
  /**
   * Last issued job id. Ids start at 1, so 0 never identifies a job.
   */
  long jobsCount = 0;

  /**
   * Will execute a job and returns it's result or an exception
   * 
   * @param object      - the object to call
   * @param method      - name of the method to call
   * @param params      - parameter to call the method with
   * @param jobListener - the listener that will be notified
   * @param priority    - the priority at wich execute the episode
   * @return the newly created Job's ID
   * @throws Exception
   */
  public long doJob(Object object, String method, Object[] params, JobResultListener jobListener, int priority)
      throws Exception {
    JobUnit jobUnit = null;

    jobUnit = new JobUnit(object, method, params);

    return doJob(jobUnit, jobListener, priority);

  }

  /**
   * Will execute a job and returns it's result or an exception
   * 
   * @param jobUnit         the job to be performed
   * @param jobListener     the listener that will be notified
   * @param priority        the priority at wich execute the job
   * @return the newly created Job's ID
   */
  public long doJob(JobUnit jobUnit, JobResultListener jobListener, int priority) {
    if (jobUnit == null) {
      new NullPointerException("'jobs' parameter can't be null");
    }
    // Thread.setPriority rejects values outside MIN_PRIORITY..MAX_PRIORITY, so the value is
    // clamped first: 15 becomes 10 and 0 becomes 1.
    if (priority > Thread.MAX_PRIORITY) {
      priority = Thread.MAX_PRIORITY;
    } else if (priority < Thread.MIN_PRIORITY) {
      priority = Thread.MIN_PRIORITY;
    }

    // Each call gets a new thread; threads are not reused between calls.
    JobExecutorThread jobExecutorThread = getFreeJobExecutorThread();
    jobExecutorThread.jobUnit = jobUnit;
    jobExecutorThread.jobListener = jobListener;
    jobExecutorThread.setPriority(priority);

    long jobId = 0;
    // Concurrent callers get distinct ids because the increment happens under this lock.
    synchronized (dummySync) {
      jobId = ++jobsCount;
    }
    // All fields are set before start(), so the new thread sees the job, listener and id.
    jobExecutorThread.jobId = jobId;

    jobExecutorThread.startJobWorker();

    return jobId;
  }

  /**
   * @return a free JobEecutorThread ready to do a Job
   */
  private synchronized JobExecutorThread getFreeJobExecutorThread() {
    JobExecutorThread jobExecutorThread = new JobExecutorThread();
    return jobExecutorThread;
  }

  /**
   * This class will perform a job and notify with a jobListener
   * 
   * 
   */
  class JobExecutorThread extends Thread {
    JobResultListener jobListener;
    JobUnit jobUnit;
    long jobId = 0;

    public JobExecutorThread() {

    }

    public JobExecutorThread(long jobId, JobUnit jobUnit, JobResultListener jobListener) {
      this.jobUnit = jobUnit;
      this.jobListener = jobListener;
      this.jobId = jobId;
    }

    public void startJobWorker() {
      start();
    }

    public void run() {
      doJob();
    }

    private void doJob() {
      LoggingService.getDefaultLogger().logDebug(this, "===>DOING JOB: " + currentThread());
      // Runs jobs in a chain. A JobUnit returned by the listener runs next on the same thread with
      // the same jobId. Null ends the thread.
      while (jobUnit != null) {
        Object result = null;
        Exception exception = null;
        try {
          result = jobUnit.callJob();
        } catch (Exception e) {
          // A job's exception is passed to the listener instead of ending the thread. The result
          // stays null.
          exception = e;
        }
        // Cleared first, so the chain stops if there is no listener or the listener throws.
        jobUnit = null;
        if (jobListener != null) {
          try {
            jobUnit = jobListener.jobResultNotify(AsyncJobExecutor.this, jobId, result, exception);
          } catch (Exception excep) {
            // A listener failure is only logged, and it ends the chain.
            LoggingService.getDefaultLogger().logWarning(this, excep);
          }
        }
      }
    }
  }

  /**
   * Demo. Four jobs are submitted about one second apart. Every chain asks the same listener for
   * its next job, so the listener's shared counter hands out jobs 1 to 4 only once across all
   * chains.
   */
  public static void main(String[] args) throws Exception {
    JobUnit[] jobs = new JobUnit[5];
    int i = 0;
    jobs[i++] = new JobUnit(new Double(0), "doubleToRawLongBits", new Object[] { new Double(1000) });
    jobs[i++] = new JobUnit(System.out, "println", new Object[] { "AAAAA" });
    jobs[i++] = new JobUnit(System.out, "println", new Object[] { "BAO".toCharArray() });
    jobs[i++] = new JobUnit(System.out, "println", new Object[] { "CCCCC" });
    jobs[i++] = new JobUnit(System.out, "println", new Object[] { "DDDDD" });

    JobResultListener listener = new JobResultListener() {
      int i = 1;

      public JobUnit jobResultNotify(AsyncJobExecutor job, long jobId, Object result, Exception exception) {
        System.out.println("Received result: id:" + jobId + "==result: " + result + "==Exceptions: " + exception + "");
        if (i == jobs.length) {
          return null;
        } else {
          return jobs[i++];
        }
      }
    };
    Object object = new Object();

    getDefaultJobExecutor().doJob(jobs[0], listener);
    synchronized (object) {
      try {
        object.wait(1000);
      } catch (Exception e1) {
      }
    }
    getDefaultJobExecutor().doJob(jobs[1], listener);
    synchronized (object) {
      try {
        object.wait(1000);
      } catch (Exception e1) {
      }
    }
    getDefaultJobExecutor().doJob(jobs[2], listener);
    synchronized (object) {
      try {
        object.wait(1000);
      } catch (Exception e1) {
      }
    }
    getDefaultJobExecutor().doJob(jobs[3], listener);
  }

}
