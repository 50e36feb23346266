/*
 * Checks a session by POSTing the URL-encoded user and session ids as uid and sid to s_url plus
 * urlPostFix, with its own User-Agent header; only a trimmed reply of exactly 1 counts as valid,
 * and any exception yields false.
 */
package it.milevo.app.redux.server.util;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class SSOInvestnetValidator implements SSOValidator {

	protected String urlPostFix = "validate_user.php";
	
	public boolean checkSession(String s_url, String id_session, String id_user) {
		boolean result = false;
		try {
			// urlPostFix is appended with no separator, so s_url must end with one: base/ gives
			// base/validate_user.php.
			URL url = new URL(s_url + urlPostFix);
			Properties headers=new Properties();
			Properties parameters=new Properties();
			
			headers.setProperty("User-Agent","Investnet Java/Applet");
			
			String content = "&uid="+URLEncoder.encode(id_user ,"UTF-8")+"&sid="+URLEncoder.encode(id_session,"UTF-8"); 
			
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

	public String getUrlPostFix() {
		return urlPostFix;
	}

	public void setUrlPostFix(String urlPostFix) {
		this.urlPostFix = urlPostFix;
	}
	
}
