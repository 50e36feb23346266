/*
 * Checks a session by POSTing its URL-encoded id as sid to s_url and treating a trimmed reply of
 * exactly 1 as valid; id_user is not sent, and any exception yields false.
 */
package it.milevo.app.redux.server.util;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class SSOConsultValidator implements SSOValidator {

	public boolean checkSession(String s_url, String id_session, String id_user) {
		boolean result = false;
		try {
			URL url = new URL(s_url);
			Properties headers=new Properties();
			Properties parameters=new Properties();
		
			String content = "&sid="+URLEncoder.encode(id_session,"UTF-8"); 
			
			// This leading space is prefixed to the reply and removed again by trim.
			String response=" "; 
			BSFUrlConnection connection = new BSFUrlConnection(url,content,response);
		        	
			connection.broadcast("POST",headers,parameters);

			connection.start();
			connection.join();
			
			String s = connection.getResponse();
			if (s != null && s.trim().equals("1")) result = true;
			
			return result;
		} catch (Exception e){
			e.printStackTrace();
		}

		return false; 
	}
	
}
