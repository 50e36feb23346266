/*
 * Serves HTTP requests that call a public method, chosen by name, on an object reached from the
 * root object by a path, and writes the outcome back in one of three response formats.
 * processIncomingRequest reads the request line and headers, then gathers parameters from the
 * query string and any POST body. It resolves the target object, checks the caller's address for
 * checkValidation, and converts the string arguments to the method's parameter types before
 * invoking it. Every failure along the way is kept in one error variable that the response stage
 * reports instead of a result.
 */
package it.milevo.app.redux.application.net;

import it.milevo.app.redux.application.ReduxExternalInterface;
import it.milevo.beanworld.util.BeansUtil;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.ReflectionTools;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.remoteadmin.HttpRemoteAdmin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReduxHttpRemoteAdmin extends HttpRemoteAdmin {

	/**
	 * Methods of ReduxExternalInterface that a request may never invoke by name.
	 */
	private static final String INVALID_METHOD_1 = "getFirstIPAddress";
	private static final String INVALID_METHOD_2 = "showIpAddressError";

	/**
	 * Costruttore
	 * @param serverPort
	 * @param rootObject
	 */
	public ReduxHttpRemoteAdmin(int serverPort, Object rootObject) {
		super(serverPort, rootObject);
	}

	/**
	 * Costruttore
	 * @param serverPort
	 * @param rootObject
	 * @param bindHost
	 */
	public ReduxHttpRemoteAdmin(int serverPort, Object rootObject, String bindHost) {
		super(serverPort, rootObject, bindHost);
	}

	/**
	 * The response always starts with status 200, and errors are reported inside the body. Parsing
	 * continues only if the request line is non-empty and rootObject is set.
	 */
	protected void processIncomingRequest(Socket socket) throws IOException {
		InputStream inputStream = socket.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		
		Throwable error = null;
		
		String reqType = null;
		String reqPath = null;
		
		String line;
		String methodName = null;
		String objectPath = null;
		Vector arguments = null;
		String[] argumentsStr = null;
		Object object = null;
		Object result = null;
		
		byte responseType = 0;
		
	// leggo l'header della richiesta!	
		
		line = reader.readLine();
		System.out.println("http str = "+line);
		if(line==null||line.length()==0) { // controllo richiesta fantasma!
			String errMsg = "Invalid Request, request empty!";
			error = new IWException(errMsg, 111001);
		} else if (rootObject==null) {
			String errMsg = "Invalid state, rootObject not defined!";
			error = new IWException(errMsg, 111001);
		} else {
			
			// Splits a request line such as "GET /a?methodName=x HTTP/1.1" into reqType "GET" and
			// reqPath "/a?methodName=x".
			int pos = line.indexOf(' ');
			if (pos>0) {
				reqType = line.substring(0,pos);
				reqPath = line.substring(pos+1);
				pos = reqPath.indexOf(' ');
				if(pos>0) reqPath = reqPath.substring(0,pos);
			}
			
	// leggo i campi dell'Header!
			Properties dict = new Properties();
			
			while((line = reader.readLine())!=null && line.length()>0) {
				System.out.println("2 http receved = "+line);
				int pos2 = line.indexOf(":");
				if(pos2>0) {
					// Header names are upper-cased and trimmed, so a "content-length" header is
					// found under CONTENT-LENGTH.
					dict.put(line.substring(0,pos2).toUpperCase().trim(), line.substring(pos2+1).trim());
				}
			}
			
	// Recupero i parametri della richiesta!
			String paramsString = "";
			pos = reqPath.indexOf('?');
			if (pos>0) {
				// The trailing "&" keeps the query and the POST body apart, so "?methodName=f"
				// plus body "arg=1" tokenizes as "methodName=f" and "arg=1".
				paramsString = reqPath.substring(pos+1)+"&";
			}
			if (reqType.equalsIgnoreCase("POST")) {
				line = (String)dict.getProperty("CONTENT-LENGTH");
				int postLen = -1;
				if (line!=null && line.length()>0) {
					try {
						postLen = Integer.parseInt(line);
					} catch (Exception e) {
						LoggingService.getDefaultLogger().logWarning(this, e);
					}
				}
				
				// senza Content-Length valido non si legge alcun corpo
				char[] buff = new char[Math.max(postLen, 0)];
				int len = 0;
				int lenSum = 0;
				// Reads until postLen characters have arrived or the stream ends (read returns
				// -1), since one read may return fewer characters than asked.
				while(lenSum<postLen && (len = reader.read(buff, lenSum, (postLen - lenSum)))>=0) {
					lenSum+=len;
				}
				
				paramsString+=new String(buff,0,lenSum);
			}
			
			arguments = new Vector();
			if (paramsString!=null) {
				StringTokenizer tokenizer = new StringTokenizer(paramsString,"&");
				while (tokenizer.hasMoreTokens()) {
					
					String token = URLDecoder.decode(tokenizer.nextToken());
					if (token==null) continue;
					pos = token.indexOf('=');
					if (pos>0) {
						// Keys are matched case-insensitively. Tokens with no '=' or an empty key
						// are ignored, and a repeated key other than ARG keeps its last value.
						String key = token.substring(0,pos).toUpperCase().trim();
						String value = token.substring(pos+1).trim();
						if(key.equals("METHODNAME")) {
							methodName = value;
						} else if (key.equals("RESPONSETYPE")) {							
							// Either the numeric constant or its name is accepted. Any other value
							// leaves responseType as it was, initially 0.
							if(value.equals(""+RESPONSE_SERIALIZE)||value.equalsIgnoreCase("SERIALIZE")) responseType = RESPONSE_SERIALIZE;
							else if(value.equals(""+RESPONSE_XML)||value.equalsIgnoreCase("XML")) responseType = RESPONSE_XML;

						} else if (key.equals("OBJECTPATH")) {
							objectPath = value;
						} else if (key.equals("ARG")) {
							// ARG values keep their order as positional arguments, and
							// "[DISABLED]" drops one without leaving a gap.
							if (!value.equals("[DISABLED]")) arguments.add(value);
						}
					}
				}
			}
			
			argumentsStr = new String[arguments.size()];
			for(int i=0; i<argumentsStr.length;i++) {
				String val = URLDecoder.decode((String)arguments.elementAt(i));
				if (val==null||val.equalsIgnoreCase("[NULL]")) {
					argumentsStr[i] = null;
				} else if (val.equalsIgnoreCase("[BLANK]")) {
					argumentsStr[i] = " ";
				} else if (val.equalsIgnoreCase("[EMPTY]")) {
					argumentsStr[i] = "";
				} else {
					argumentsStr[i] = val;
				}
			}

	// eseguo i comandi!
			
			LoggingService.getDefaultLogger().logInfo(this, "[objectPath: "+objectPath+"] [methodName: "+methodName+"] [args:"+DataTools.arrayToString(argumentsStr)+"]");
			
			try {
				if (objectPath!=null&&objectPath.length()!=0) {
					object = BeansUtil.resolveValueIW(rootObject, objectPath);
				} else {
					object = rootObject;
				}
			} catch (IWException e) {}
			
			
			// Only objects implementing ReduxExternalInterface are served, and any other resolved
			// object is reported as not found.
			if (object!=null&&object instanceof ReduxExternalInterface) {
				
				String firstAddress = ((ReduxExternalInterface)object).getFirstIPAddress();
				
				if (methodName!=null&&methodName.length()>0 && methodName.equals("checkValidation") && argumentsStr!=null) {
					
					String[] argumentsStr2 = new String[argumentsStr.length+1];
					
					String ipAddress = socket.getInetAddress().getHostAddress();
					
					if (firstAddress!=null&&!firstAddress.equals(ipAddress)) {
						((ReduxExternalInterface)object).showIpAddressError();
						String errMsg = "invalid request";
						error = new IWException(errMsg, 111001);
					} else {
						argumentsStr2[0] = ipAddress;
						for(int i=1; i<argumentsStr2.length;i++) {
							argumentsStr2[i] = argumentsStr[i-1];
						}
						argumentsStr = argumentsStr2;
					}
					
				}
				
				// With no method name nothing is invoked, and the response carries the resolved
				// object itself.
				if (error==null && methodName!=null&&methodName.length()>0 && !methodName.equals(INVALID_METHOD_1) && !methodName.equals(INVALID_METHOD_2)) {
					
					Method[] methods = object.getClass().getMethods();
					
					Method method = null;
					// The search takes the first public method, inherited ones included, with a
					// matching name and parameter count. Among overloads with equal counts the
					// choice follows getMethods order, which Java leaves unspecified.
					for (int i=0; i<methods.length;i++) {
						if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length==argumentsStr.length) {
							method = methods[i];
							break;
						}
					}
					
					if (method==null) {
						String errMsg = "method \""+(methodName==null?"null":URLEncoder.encode(methodName))+"["+argumentsStr.length+" args]\" in object \""+(objectPath==null?"null":URLEncoder.encode(objectPath))+"\" not found!";
						error = new IWException(errMsg, 111001);
					} else {
						
						Object[] argsObj = new Object[argumentsStr.length];
						for(int i=0; i<argsObj.length; i++) {
							try {
								// Class parameters are loaded by class name, and a null argument
								// for them goes through valueOf instead.
								if(method.getParameterTypes()[i]==Class.class && argumentsStr[i]!=null) {
									argsObj[i] = Class.forName(argumentsStr[i]);
								} else {
									argsObj[i] = ReflectionTools.valueOf(method.getParameterTypes()[i], argumentsStr[i]);
								}
							} catch (Throwable e) {
								LoggingService.getDefaultLogger().logWarning(this, e);
								String errMsg = "Argument #"+i+"["+(argumentsStr[i]==null?"null":URLEncoder.encode(argumentsStr[i]))+"]  for method \""+(methodName==null?"null":URLEncoder.encode(methodName))+"\" in object \""+objectPath+"\" not valid! ["+((e.getMessage()==null?"null":URLEncoder.encode(e.getMessage())))+"]";
								error = new IWException(errMsg, 111001, e);
								// The first argument that fails to convert stops the loop, and its
								// index and text go into the error.
								break;
							}
						}
						
						if (error==null) {
							try {
								// An exception thrown by the target method arrives wrapped by
								// reflection, and it is kept as the cause of the IWException.
								result = method.invoke(object, argsObj);
							} catch (Exception e) {
								LoggingService.getDefaultLogger().logWarning(this, e);
								String errMsg = "Exception while calling method \""+(methodName==null?"null":URLEncoder.encode(methodName))+"\" in object \""+(objectPath==null?"null":URLEncoder.encode(objectPath))+"\" not valid! ["+((e.getMessage()==null?"null":URLEncoder.encode(e.getMessage())))+"]";
								error = new IWException(errMsg, 111001, e);
							}
						}
					}
				}
			} else {
				String errMsg = "object \""+(objectPath==null?"null":URLEncoder.encode(objectPath))+"\" not found!";
				error = new IWException(errMsg, 111001);
			}
		}
		
		
// Invio la risposta!
		
		out.writeBytes("HTTP/1.1 200 OK\n");
		// Header lines end in a bare "\n", and writeBytes sends only the low byte of each
		// character.
		out.writeBytes("Cache-Control: no-cache\n");
		out.writeBytes("Pragma: no-cache\n");
		
		// If responseType matches none of the three branches, only these status and cache headers
		// are written.
		if (responseType==RESPONSE_SERIALIZE) { // serializzo la risposta!
// 	crea e manda un oggetto 
			out.writeBytes("Content-Type: text/plain\n\n");
			// The body is a Java serialization stream. Errors are sent as the string
			// "[[ERROR:message]]", and values that are not Serializable are sent as their string
			// form.
			ObjectOutputStream os = new ObjectOutputStream(out);			
			if (error!=null) {
				os.writeObject("[[ERROR:"+error.getMessage()+"]]");
			} else if (methodName==null||methodName.length()==0) {
				if (object==null||object instanceof Serializable) { //se l'oggetto si puo' serializazre lo faccio (ma se lo trova!!!)
					os.writeObject(object); 
				} else {
					os.writeObject(""+object); // se no invio la sua stringa!!!
				}
			} else {
				if (result==null||result instanceof Serializable) {//se l'oggetto si puo' serializazre lo faccio (ma se lo trova!!!)
					os.writeObject(result);
				} else {
					os.writeObject(""+result); // se no invio la sua stringa!!!
				}
			}	
		} else if (responseType==RESPONSE_XML) { // serializz in XML!
			out.writeBytes("Content-Type: text/xml\n\n");
			
			long time = System.currentTimeMillis();
			String date = sDFormat.format(new Date(time));
			
			// Attribute values are URL-encoded so quotes in a path, name or date cannot break the
			// markup.
			String response = "<QTRemoteCall objectPath=\""+(objectPath==null?"null":URLEncoder.encode(objectPath))+"\" date=\""+(date==null?"null":URLEncoder.encode(date))+"\" javaTimeMillis=\""+time+"\" methodName=\""+(methodName==null?"null":URLEncoder.encode(methodName))+"\" hasExceptions=\""+(error!=null)+"\">";
			
			response += "<IN_PARAMETERS>";
			for(int i=0; (arguments!=null)&&i<arguments.size(); i++) {
				response += "<IN><![CDATA["+DataTools.arrayToString(arguments.elementAt(i))+"]]></IN>";
			}
			response += "</IN_PARAMETERS>";
			
			if (error==null) {
				response += "<OUT_PARAMETERS>";
				response += "<OUT><![CDATA["+DataTools.arrayToString(result)+"]]></OUT>";
				response += "</OUT_PARAMETERS>";
			} else {
				String javaType;
				if (error instanceof IWException && ((IWException)error).getWrappedException()!=null) {
					// The reported type is the wrapped cause's class when there is one, such as
					// the exception raised by the invoked method.
					javaType = ((IWException)error).getWrappedException().getClass().getName();
				} else {
					javaType = error.getClass().getName();
				}
				response += "<EXCEPTION type=\""+javaType+"\">";
				response += "<![CDATA["+ error.getMessage()+"]]>"; 
				response += "</EXCEPTION>";
			}
			
			response += "</QTRemoteCall>";
			
			out.writeBytes(response);
		} else if (responseType==RESPONSE_TO_STRING) { // serializzo la stringa ritornata!!!
			// The body is the plain string form of the result, or of the resolved object when no
			// method was named.
			out.writeBytes("Content-Type: text/plain\n\n");
			String response;
			if (error!=null) {
				response = "[[ERROR:"+error.getMessage()+"]]";
			} else if(methodName==null||methodName.length()==0) {
				response = ""+DataTools.arrayToString(object);
				
			} else {
				response = ""+DataTools.arrayToString(result);
				
			}
			
			out.writeBytes(response);
			
		}
		
		
	}
	
}
