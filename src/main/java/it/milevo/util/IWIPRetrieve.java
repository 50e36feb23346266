/*
 * Reads the client address and the User-Agent of a servlet request. Each method takes the header
 * name from a system property read on every call and uses a standard header when that property is
 * unset or blank. It falls back to getRemoteAddr when the header is missing or blank; the static
 * fields only hold the property value last read.
 */
package it.milevo.util;

import javax.servlet.http.HttpServletRequest;

public class IWIPRetrieve {
	
	static String ipAddressProperty=null;
	static String ipAddressPropertyFF=null;
	static String userAgentProperty=null;
	
    public static String returnIP(HttpServletRequest pRequest){
        String ip;
        
        ipAddressProperty= System.getProperty("ipAddress");
        
        if ( ipAddressProperty!=null && !ipAddressProperty.trim().equals("") ){
            ip = pRequest.getHeader( ipAddressProperty );
        }else{
            // Servlet header lookup ignores case, so this header and X-FORWARDED-FOR in
            // returnIPForwarderFor are the same one. Its value is returned as is, which may be a
            // comma-separated list of addresses.
            ip = pRequest.getHeader("X-Forwarded-For");
        }
        if (ip==null || ip.trim().equals("") ){
            ip = pRequest.getRemoteAddr();
        }
        return ip;
    }
    
    public static String returnIPForwarderFor(HttpServletRequest pRequest){
        String ipFF;
        
        ipAddressPropertyFF= System.getProperty("ipAddressFF");
        
        if ( ipAddressPropertyFF!=null && !ipAddressPropertyFF.trim().equals("") ){
            ipFF = pRequest.getHeader( ipAddressPropertyFF );
            System.out.println("Property(ipAddressFF)="+ipFF);
        }else{
            ipFF = pRequest.getHeader("X-FORWARDED-FOR");
            System.out.println("X-FORWARDED-FOR="+ipFF);
        }
        if (ipFF==null || ipFF.trim().equals("") ){
            ipFF = pRequest.getRemoteAddr();
            System.out.println("getRemoteAddr="+ipFF);
        }
        return ipFF;
    }

    public static String returnUserAgent(HttpServletRequest pRequest){
        String userAgent;
        
        userAgentProperty= System.getProperty("userAgent");
        
        if ( userAgentProperty!=null && !userAgentProperty.trim().equals("") ){
            userAgent = pRequest.getHeader( userAgentProperty );
        }else{
            userAgent = pRequest.getHeader("USER-AGENT");
        }
        if (userAgent==null || userAgent.trim().equals("") ){
            // Without a usable User-Agent header, this returns the remote address instead.
            userAgent = pRequest.getRemoteAddr();
        }
        return userAgent;
    }
}
