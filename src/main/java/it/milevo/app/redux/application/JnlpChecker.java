/*
 * Compares a local file with the text served by a fixed page under remoteBaseURL, line by line and
 * ignoring case, and returns whether they match. Any failure to connect, open or read returns
 * false.
 */
package it.milevo.app.redux.application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class JnlpChecker
{	

	
	public static boolean isLocalFileEqualsToRemote(String localFile, String userId, String adminId, String ccLogin,String remoteBaseURL)
	{	
		try
		{   
		// This is the remote filename we want to open			
		String remotePathFile = remoteBaseURL+"/internal/redux/redux_it_jvm8.jsp";
			
		// A query is added only when some id is given, and each present value is appended as
		// name=value&; for example, userId u1 alone gives ?userId=u1&.
		if(userId!=null || adminId!=null || ccLogin!=null)
			remotePathFile+="?";
		if(userId!=null)
			remotePathFile += "userId="+userId+"&";
		if(adminId!=null)
			remotePathFile += "adminId="+adminId+"&";
		if(ccLogin!=null)
			remotePathFile += "ccLogin="+ccLogin+"&";

		// Open remote URL
		URL url = new URL(remotePathFile);
		URLConnection connection = url.openConnection();
		InputStream inputStream = connection.getInputStream();

		// Open local file
		File file = new File(localFile);
		InputStream inputStream2 = new FileInputStream(file);
		
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		BufferedReader in2 = new BufferedReader(new InputStreamReader(inputStream2,"UTF-8"));
		boolean equal = true;
		
		String line1 = in.readLine();
		String line2 = in2.readLine();
		
		
		// Stops at the first differing line or when one side ends first, so extra lines on either
		// side make the result false.
		while ( line1!=null || line2!=null)
		{				
			if(line1==null || line2==null)
			{
				equal=false;
				break;
			}						
			else if (!line1.equalsIgnoreCase(line2))
			{
			    equal=false;
				break;
			}
			line1 = in.readLine();
			line2 = in2.readLine();
		}				
		in.close();
		in2.close();
		return equal;
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}		
		return false;
	}
	
}
