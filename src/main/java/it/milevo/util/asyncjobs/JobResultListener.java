package it.milevo.util.asyncjobs;

/**
 * This interface must be implemented by all
 * instances that want to receive notification
 * on  AsyncJobExecutor job's results
 * 
 *
 */
public interface JobResultListener 
{
	/**
	 * @param JobId
	 * @param result
	 * @param exception
	 * @return a JobUnit if a new job must be done or 'Null' if not
	 */
	JobUnit jobResultNotify(AsyncJobExecutor source, long JobId, Object result, Exception exception);
}
