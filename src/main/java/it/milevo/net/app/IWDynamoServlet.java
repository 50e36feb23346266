/*
 * Lets a client call public methods on named components over HTTP. doPost times the whole call and
 * hands it to doPost_0. doPost_0 reads the settings from headers, falling back to request
 * parameters, and passes them to callMethod. callMethod reads an argument array from the request
 * body, resolves the component and invokes a matching method by reflection. processResult or
 * processException then writes the outcome as serialized objects, gzipped unless NO_ZIP is
 * present. During a call the caller's address sits in a thread-local, so code running inside the
 * invoked method can read it through getCallingIP.
 */
package it.milevo.net.app;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import it.milevo.net.NetUtil;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.IWIPRetrieve;
import it.milevo.util.SecurityLock;
import it.milevo.util.tuning.TuningService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet class used to invoke methods on Dynamo components. Methods can be
 * invoked through HTTP-POST requests. The parameters, read from the request
 * headers or, when missing there, from the request parameters, are:<br>
 * <ul>
 * <li><b>IWCOMPONENT:</b> Bean Name in Dynamo convention;</li>
 * <li><b>IWMETHOD:</b> Method name in Java convention;</li>
 * <li><b>IWLOGGING:</b> (optional)</li>
 * <li><b>IWMULTIPART</b> (TRUE/FALSE) (optional: default = false)</li>
 * <li><b>IWMULTIPART_ADVISED_CHUNK_SIZE</b>=int (optional: default = 10, used
 * only if IWMULTIPART set to true)</li>
 * </ul>
 * and the request body must contain the serialized array of arguments of the
 * method to be called.<br>
 * The servlet will answer with the serialized result of the method, gzipped
 * unless the NO_ZIP header is present. In multipart mode arrays,
 * enumerations, iterators and collections are sent as a sequence of
 * serialized Object[] chunks followed by the "[[IWMULTIPART_END_CK]]" marker.<br>
 * In case of exception the servlet will answer with a serialized IWException
 * exception class.<br>
 */
public class IWDynamoServlet extends DynamoServlet {
	private static final long serialVersionUID = 2338837860890371819L;

	private static final Logger logger = LoggerFactory
			.getLogger(IWDynamoServlet.class);

	/**
	 * Optional access check; when null, callMethod resolves and invokes without asking anything.
	 */
	SecurityLock securityLock;
	/**
	 * Event id pair given to the default tuner around each whole POST; doPost_0 and callMethod add
	 * the bean path and method name to their longer ids.
	 */
	private final static String[] DO_POST_EVENT_IDS = { "IWDServlet", "doPost" };
	/**
	 * Per-thread, so requests served at the same time on different threads each see their own
	 * address; doPost_0 sets it and clears it again on every path, both the call and the
	 * missing-name case.
	 */
	private static ThreadLocal<String> callingIP = new ThreadLocal<String>();
	private long readTimeout = 5000;

	private void logMe(String msg, String methodName, Object[] methodParameters,
			String loggingOptions) {
		logger.info("Method: [" + methodName + "] - Params:" + " ["
				+ DataTools.arrayToString(methodParameters) + "] - " + "message:"
				+ " [" + msg + "] - ");
	}

	public long getReadTimeout() {
		return (readTimeout);
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Print a static form, prefilled with the IWCOMPONENT and IWMETHOD
	 * parameters.
	 * 
	 * @param request
	 *          DynamoHttpServletRequest object
	 * @param response
	 *          DynamoHttpServletResponse object
	 */
	protected void doGet(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response) throws ServletException,
			IOException {
		String beanPath = request.getParameter("IWCOMPONENT");
		String methodName = request.getParameter("IWMETHOD");
		// Values are URL-encoded before being echoed into the form's value attributes, so a name
		// such as a/b appears in the field as a%2Fb and quotes arrive percent-encoded.
		beanPath = beanPath != null ? URLEncoder.encode(beanPath) : null;
		methodName = methodName != null ? URLEncoder.encode(methodName) : null;
		String clientLogRequest = request.getParameter("IWLOGGING");

		// Missing parameters become empty strings so the form shows blank fields rather than the
		// text null.
		beanPath = beanPath == null ? "" : beanPath;
		methodName = methodName == null ? "" : methodName;
		clientLogRequest = clientLogRequest == null ? "" : clientLogRequest;
		logger
				.info("doGet >>>>>>>>>>>>>>>>>>>>>>>>>>>> beanPath = " + beanPath
						+ " methodName = " + methodName);
		logMe("entering Get", "doGet", null, null);
		// The form submits these values as request parameters, not headers, so doPost_0 reaches
		// them through its parameter fallback.
		response.getOutputStream().println("<hr><b>Just Get It!</b><hr>");
		response
				.getOutputStream()
				.println(
						"<form method=\"post\""
								+ "><table><tr><td>Component Path</td><td> <input type=\"text\" name=\"IWCOMPONENT\""
								+ "value=\"" + beanPath + "\" size=40> </td><tr><td>Method</td><td> "
								+ "<input type=\"text\" name=\"IWMETHOD\" " + "value=\"" + methodName
								+ "\" > </td><tr><td colspan=2 align=right> "
								+ "<input type=reset value=cancella><input type=submit name=\"Invio\" value=\"Vai!\"> </td></form>");
	}

	/**
	 * Method exec remote method passing its parameters. <br>
	 * The name of component and method name passed to the servlet will be
	 * interpreded by the CallMethod method.<br>
	 * <b>IWCOMPONENT</b> : component name<br>
	 * <b>IWMETHOD</b> : component method name.<br>
	 * <br>
	 * <br>
	 * 
	 * @param request
	 * @param response
	 */
	protected void doPost(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response) throws ServletException,
			IOException {

		// The id returned by in is handed back to out in the finally block, so each in is paired
		// with an out even when doPost_0 throws.
		long dummyId = 0;
		if (isTuningEnabled()) {
			dummyId = TuningService.getDefaultTuner().in(DO_POST_EVENT_IDS, null);
		}
		try {
			doPost_0(request, response);
		} catch (IOException ioe) {
			logger.warn("POST operation caused error", ioe);
			throw ioe;
		} catch (ServletException servex) {
			logger.warn("POST operation caused error", servex);
			throw servex;
		} finally {
			if (isTuningEnabled()) {
				TuningService.getDefaultTuner().out(DO_POST_EVENT_IDS, dummyId,
						null);
			}
		}

	}

	private boolean isTuningEnabled() {
		return TuningService.getDefaultTuner().isTuningEnabled();
	}

	/**
	 * Returns the address recorded for the request this thread is serving, or null outside a call
	 * because doPost_0 clears it before returning.
	 */
	public static String getCallingIP() {
		return callingIP.get();
	}

	protected void doPost_0(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response) throws ServletException,
			IOException {
		long startTime = System.currentTimeMillis();
		logMe("entering Post", "doPost", null, null);

		boolean isMultipart = false;
		int advisedChunkSize = 10;
		// Each of IWCOMPONENT, IWMETHOD and IWLOGGING is read from a header first and looked up as
		// a request parameter only when that header is absent.
		String beanPath = request.getHeader("IWCOMPONENT");
		String methodName = request.getHeader("IWMETHOD");
		String clientLogRequest = request.getHeader("IWLOGGING");
		boolean nozip = (request.getHeader("NO_ZIP") != null);
		String dummy = request.getHeader("IWMULTIPART");
		// Only TRUE, in any letter case, enables multipart; any other value or no header gives a
		// single serialized result.
		if (dummy != null && dummy.toUpperCase().equals("TRUE")) {
			isMultipart = true;
		}
		if (isMultipart) {
			dummy = request.getHeader("IWMULTIPART_ADVISED_CHUNK_SIZE");
			if (dummy != null) {
				// An unparsable size is logged and the default 10 kept; zero or negative values
				// are reset to 10 below, so multipart always uses chunks of at least 1.
				try {
					advisedChunkSize = Integer.parseInt(dummy);
				} catch (Exception e) {
					logger.error("Error while parsing integer advisedChunkSize", e);
				}
			}
			if (advisedChunkSize < 1) {
				advisedChunkSize = 10;
			}
		}

		// Recorded before the call so the invoked component can read it through getCallingIP on
		// this thread.
		String ip = IWIPRetrieve.returnIP(request);
		callingIP.set(ip);

		if (beanPath == null) {
			beanPath = request.getParameter("IWCOMPONENT");
		}
		if (methodName == null) {
			methodName = request.getParameter("IWMETHOD");
		}
		if (clientLogRequest == null) {
			clientLogRequest = request.getParameter("IWLOGGING");
		}
		Object result;

		// Both names are required; without either, nothing is invoked and an IWException with code
		// 113502 is written back as the response.
		if (beanPath != null && methodName != null) {
			String[] eventId = new String[] { "IWDServlet", "callMethod", beanPath,
					methodName };
			long dummyId = 0;
			try {
				if (isTuningEnabled()) {
					dummyId = TuningService.getDefaultTuner().in(eventId, null);
				}
				result = callMethod(request, beanPath, methodName, clientLogRequest);
				logMe("processResult!", "doPost", null, clientLogRequest);
				// A chunk size of 0 tells processResult and processException to write a single
				// object; the advised size is passed only when multipart was requested.
				processResult(request, response, result, isMultipart ? advisedChunkSize
						: 0, nozip);
			} catch (IWException iwe) {
				processException(request, response, iwe, isMultipart ? advisedChunkSize
						: 0, nozip);
			} finally {
				// Cleared in finally so a reused request thread does not carry this caller's
				// address into its next request.
				callingIP.set(null);
				if (isTuningEnabled()) {
					TuningService.getDefaultTuner().out(eventId, dummyId, null);
				}
			}
		} else {
			callingIP.set(null);
			logMe("processException, IWCOMPONENT/IWMETHOD not set!", "doPost", null,
					clientLogRequest);
			processException(request, response, new IWException("Methodo di chiamata "
					+ "non valido", 113502, null), isMultipart ? advisedChunkSize : 0, nozip);
		}
		// Elapsed time covers header parsing, the call and writing the response.
		logMe("Tempo doPost: " + (System.currentTimeMillis() - startTime), "doPost", null,
				clientLogRequest);
	}

	/**
	 * Answer to client. If advisedChunkSize is > 0 arrays, enumerations,
	 * iterators and collections are split into chunks of that size, each one
	 * written as a serialized Object[], and the "[[IWMULTIPART_END_CK]]" marker
	 * is written at the end.
	 * 
	 * @param request
	 * @param response
	 * @param result
	 * @param advisedChunkSize
	 * @param noZip
	 * 
	 * @exception IOException
	 */
	protected void processResult(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response, Object result, int advisedChunkSize,
			boolean noZip) throws IOException {
		if (advisedChunkSize > 0) {
			// Set before anything is written, because response headers can no longer change once
			// the body has been committed.
			response.setIntHeader("IWMULTIPART_CHUNK_SIZE", advisedChunkSize);
		}

		ObjectOutputStream os;
		// Closing os at the end also closes the GZIP layer, which then writes its trailer; without
		// that close a gzipped body would be incomplete.
		if (noZip) {
			os = new ObjectOutputStream(response.getOutputStream());
		} else {
			GZIPOutputStream zipOs = new GZIPOutputStream(response.getOutputStream());
			os = new ObjectOutputStream(zipOs);
		}

		if (advisedChunkSize > 0) {

			// A null result in multipart mode is written as one null object followed by the end
			// marker.
			if (result == null) {
				os.writeObject(result);
			} else if (result.getClass().isArray()
					&& !result.getClass().getComponentType().isPrimitive()) {
				// Only arrays of reference types reach this cast; a primitive array cannot be cast
				// to Object[], so it falls to the last branch and is written whole.
				Object[] arr = (Object[]) result;
				// Number of chunks is the length divided by the chunk size, rounded up: 25
				// elements with size 10 give 2 + 1 = 3 chunks. An empty array gives 0 chunks, so
				// only the end marker is written.
				int arrLen = arr.length / advisedChunkSize
						+ (arr.length % advisedChunkSize > 0 ? 1 : 0);
				Object[][] sendArr = new Object[arrLen][];

				// Arrays send the exact chunk count; enumerations and iterators send -1 because
				// their length is not known ahead, and collections send size(), the element count.
				response.setIntHeader("IWMULTIPART_COUNT", arrLen);
				for (int i = 0; i < sendArr.length; i++) {
					// Every chunk but the last has the full size; the last takes the rest, 25 - 2
					// * 10 = 5 in the example above, and is full size too when the length divides
					// evenly.
					if (i < sendArr.length - 1) {
						sendArr[i] = new Object[advisedChunkSize];
					} else {
						sendArr[i] = new Object[arr.length - i * advisedChunkSize];
					}
					for (int j = 0; j < sendArr[i].length; j++) {
						sendArr[i][j] = arr[i * advisedChunkSize + j];
					}
				}

				for (int i = 0; i < sendArr.length; i++) {
					os.writeObject(sendArr[i]);
				}

			} else if (result instanceof Enumeration) {
				// Elements are pulled at most advisedChunkSize at a time into a Vector and written
				// as an Object[]; 12 elements with size 5 give chunks of 5, 5 and 2.
				Enumeration enumeration = (Enumeration) result;
				int arrLen = -1;
				response.setIntHeader("IWMULTIPART_COUNT", arrLen);
				int i = 0;
				while (enumeration.hasMoreElements()) {
					Vector dummyV = new Vector();
					for (int j = 0; j < advisedChunkSize && enumeration.hasMoreElements(); j++) {
						dummyV.addElement(enumeration.nextElement());
					}
					os.writeObject(dummyV.toArray());
					i++;
				}

				os.writeObject("[[IWMULTIPART_END_CK]]");

			} else if (result instanceof Iterator) {
				// Chunked the same way as an enumeration; the iterator is used up by this call.
				Iterator iterator = (Iterator) result;
				int arrLen = -1;
				response.setIntHeader("IWMULTIPART_COUNT", arrLen);
				int i = 0;
				while (iterator.hasNext()) {
					Vector dummyV = new Vector();
					for (int j = 0; j < advisedChunkSize && iterator.hasNext(); j++) {
						dummyV.addElement(iterator.next());
					}
					os.writeObject(dummyV.toArray());
					i++;
				}
			} else if (result instanceof Collection) {
				// Chunked through the collection's own iterator; an empty collection writes no
				// chunks, only the end marker.
				Collection arr = (Collection) result;
				int arrLen = arr.size();
				Iterator iterator = arr.iterator();
				response.setIntHeader("IWMULTIPART_COUNT", arrLen);
				int i = 0;
				while (iterator.hasNext()) {
					Vector dummyV = new Vector();
					for (int j = 0; j < advisedChunkSize && iterator.hasNext(); j++) {
						dummyV.addElement(iterator.next());
					}
					os.writeObject(dummyV.toArray());
					i++;
				}
			} else {
				// Any other value, including a primitive array, is written as one object, so a
				// multipart client still reads a stream that ends with the marker.
				os.writeObject(result);
			}

			// Terminator that lets the reader stop without knowing how many chunks were sent.
			os.writeObject("[[IWMULTIPART_END_CK]]");
		} else {
			// Single-object mode writes the result whole, whatever its type.
			os.writeObject(result);
		}

		os.flush();

		os.close();
	}

	/**
	 * Uses the same zip choice as processResult; in multipart mode the end marker follows the
	 * exception, so a client reading chunks stops right after it.
	 */
	protected void processException(DynamoHttpServletRequest request,
			DynamoHttpServletResponse response, IWException excep,
			int advisedChunkSize, boolean noZip) throws IOException {
		ObjectOutputStream os;
		if (noZip) {
			os = new ObjectOutputStream(response.getOutputStream());
		} else {
			GZIPOutputStream zipOs = new GZIPOutputStream(response.getOutputStream());
			os = new ObjectOutputStream(zipOs);
		}
		os.writeObject(excep);

		if (advisedChunkSize > 0) {
			os.writeObject("[[IWMULTIPART_END_CK]]");
		}

		os.flush();
		os.close();
	}

	/**
	 * Actually call method methodName on the component at beanPath, using the
	 * parameters deserialized from the request body.
	 * 
	 * @param request
	 * @param beanPath
	 * @param methodName
	 * @param clientLogRequest
	 * @return Obejct: the object returned by executed method (NULL if void) .
	 */
	protected Object callMethod(DynamoHttpServletRequest request, String beanPath,
			String methodName, String clientLogRequest) throws IWException {
		// Runs before the body is read or the component is resolved, so a refused call does no
		// further work.
		if (securityLock != null) {
			securityLock.checkAccess(new String[] { beanPath, methodName });
		}

		Object dummy = null;
		logger.info("beanPath :" + beanPath + " methodName: " + methodName
				+ " clientLogRequest: " + clientLogRequest);
		// Reached only when both names are null, which doPost_0 already rules out before calling.
		if (beanPath == null && methodName == null) {
			IWException iwe = new IWException("Errore nella richiesta!", 113502, null);
			logger.warn("Errore nella richiesta!", iwe);
			throw iwe;
		}
		logMe("1", "callMethod", null, clientLogRequest);
		int contentLength = 0;
		int available = 0;
		try {
			// Read only for logging and for the body-size test below; an IOException from
			// available() is logged and ignored, and contentLength keeps the value already read.
			contentLength = request.getContentLength();
			available = request.getInputStream().available();
			logMe("Available: " + available + " - Available: "
					+ request.getRequest().getInputStream().available()
					+ " - ContentLength: " + contentLength + "\n", "callMethod", null,
					clientLogRequest);
		} catch (IOException io) {
			logger.error("Exception occurs", io);
		}
		logMe("\n\nrequest :\n" + request.toString() + "\n\n", "callMethod", null,
				clientLogRequest);
		// A body is read only when it is longer than 4 bytes or its length is unknown (-1). The
		// serialization stream header alone takes 4 bytes, so a shorter body cannot hold an
		// argument object and the call goes ahead without arguments.
		if (contentLength > 4 || contentLength < 0) {
			try {
				BufferedInputStream bis = new BufferedInputStream(request.getRequest()
						.getInputStream(), 512);

				// The object stream is passed through NetUtil.filterSerialClasses before any
				// object is read, and only the stream it returns is used.
				ObjectInputStream ois = NetUtil.filterSerialClasses(new ObjectInputStream(bis));
				logMe("Prepare to read input Object!", "callMethod", null,
						clientLogRequest);
				dummy = ois.readObject();
				logMe("Object Read: " + dummy + " Array Len: "
						+ (dummy != null && dummy.getClass().isArray() ? ""
								+ ((Object[]) dummy).length : "Not An array"), "callMethod",
						dummy != null && dummy.getClass().isArray() ? (Object[]) dummy
								: null, clientLogRequest);
			} catch (IOException ioe) {
				logger.warn("Errore io nella richiesta!", ioe);
				// I/O and unknown-class failures become IWExceptions with codes 113505 and 113506,
				// which doPost_0 writes back to the client.
				throw new IWException("Errore io nella richiesta!", 113505, ioe);
			} catch (ClassNotFoundException cle) {
				logger.warn("Oggetto non definito!", cle);
				throw new IWException("Oggetto non definito!", 113506, cle);
			}
		}
		logMe("Prepare to resolve bean!", "callMethod", null, clientLogRequest);

		logMe("beanPath = " + beanPath, "callMethod", null, clientLogRequest);
		// Resolved through the request's name resolution; a null result ends in code 113510.
		Object component = request.resolveName(beanPath);

		if (component != null) {
			Class cClass = component.getClass();

			Method method = null;
			Object[] dummyArr;
			// Only an Object[] body supplies arguments; a non-array object, or no body at all,
			// leads to a lookup of the no-argument method.
			if (dummy != null && dummy.getClass().isArray()) {
				dummyArr = (Object[]) dummy;
			} else {
				dummyArr = null;
			}

			if (dummyArr != null) {
				dummyArr = (Object[]) dummy;
				// Matching uses only the name and the argument count among public methods,
				// inherited ones included. Among overloads with the same number of parameters, the
				// first in the unspecified order that getMethods returns wins, and argument types
				// are checked only when invoke runs.
				Method[] methods = cClass.getMethods();
				// first public method with the given name and argument count
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals(methodName)) {
						if (methods[i].getParameterTypes().length == dummyArr.length) {
							method = methods[i];
							break;
						}
					}
				}
			} else {
				try {
					// getMethod treats a null parameter-type array as an empty one, so this finds
					// the public no-argument overload.
					method = cClass.getMethod(methodName, null);
				} catch (NoSuchMethodException noe) {
					IWException iwe = new IWException("Metodo non trovato!", 113507, noe);
					logger.warn("Metodo non trovato!", iwe);
					throw iwe;
				}
			}
			logMe("cClass = " + cClass.toString() + " method = "
					+ (method != null ? method.toString() : "null"), "callMethod", null,
					clientLogRequest);

			// Stays null when the array branch found no method with both the right name and the
			// right count, which raises code 113507 like a missing no-argument method.
			if (method != null) {

				String[] eventId = new String[] { "IWDServlet", "callMethod_Invoke",
						beanPath, methodName };
				long dummyId = 0;
				try {
					Object result;
					try {
						if (isTuningEnabled()) {
							// The argument list, rendered as a string, is attached to this tuner
							// event.
							dummyId = TuningService.getDefaultTuner().in(eventId,
									DataTools.arrayToString(dummyArr));
						}

						// With dummyArr null, a no-argument method is called; its return value, or
						// null for a void method, becomes the response.
						result = method.invoke(component, dummyArr);
					} catch (InvocationTargetException ite) {
						logger.error("error", ite);
						if (!(ite.getTargetException() instanceof IWException)) {
							logger.debug("error", ite.getTargetException());
						} else {
							logger.debug("error", ite.getTargetException());
						}
						logger.info(">>>>>>>> IWdynamoServlet Milevo-lib");
						// Whatever the method threw, an IWException included, becomes the cause of
						// a new IWException with code 113508, so the client sees that code for
						// every failure inside the method.
						IWException iwe = new IWException("Errore del metodo!", 113508, ite
								.getTargetException());
						logger.warn("Errore del metodo!", iwe);
						throw iwe;
					} catch (IllegalAccessException iae) {
						// Code 113509 covers a method that reflection refuses to call.
						IWException iwe = new IWException("Accesso negato al metodo!", 113509,
								iae);
						logger.warn("Accesso negato al metodo!", iwe);
						throw iwe;
					}
					return result;
				} finally {
					// Pairs with the in above even when invoke throws.
					if (isTuningEnabled()) {
						TuningService.getDefaultTuner().out(eventId, dummyId, null);
					}
				}
			} else {
				IWException iee = new IWException("Metodo non trovato!!", 113507, null);
				logger.error(" Metodo non trovato!! beanPath = " + beanPath
						+ " methodName = " + methodName, iee);
				throw iee;
			}
		} else {
			IWException ieee = new IWException("Componente non risolto!", 113510, null);
			logger.warn("Componente non risolto!", ieee);
			throw ieee;
		}
	}

	/**
	 * The securityLock property.
	 * 
	 * @return SecurityLock the securityLock property value.
	 */
	public SecurityLock getSecurityLock() {
		return securityLock;
	}

	/**
	 * Set the securityLock property.
	 * 
	 */
	public void setSecurityLock(SecurityLock securityLock) {
		this.securityLock = securityLock;
	}

	public static void main(String[] arg) {
		Object userHome = null;
		Class cClass = userHome.getClass();
		String methodName = "login";
		Object[] dummyArr;
		dummyArr = new Object[] { "aaaa", "bbb" };
		Method[] methods = cClass.getMethods();
		Method method = null;
		// Same selection rule as callMethod's array branch: the first public method named
		// methodName whose parameter count equals the number of arguments.
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				if (methods[i].getParameterTypes().length == dummyArr.length) {

					method = methods[i];
					break;
				}
			}
		}
		logger.debug("Methodo:" + method);
		try {
			logger.debug("" + method.invoke(userHome, dummyArr));
		} catch (Exception e) {
			logger.debug("", e);
		}
	}

}
