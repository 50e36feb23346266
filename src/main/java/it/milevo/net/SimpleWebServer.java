package it.milevo.net;

import it.milevo.util.logging.LoggingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts five connections on port 80, one at a time, and answers each with a fixed text, then
 * stops.
 */
public class SimpleWebServer {

    public static void main(String[] args) {
        ServerSocket srvr = null;
        Socket skt = null;
        try {
            // Port 80 with a backlog of 5, so only a few further connection requests can wait in
            // the queue while one client is being served.
            srvr = new ServerSocket(80, 5);
            
            int connects = 0;
                    
            // Serve at most five client connections, one at a time
            while (connects<5) {
                // accept() blocks, and each client is served to the end before the next is
                // accepted, so one open connection holds up all the others.
                skt = srvr.accept();
                ServiceClient(skt);
                connects++;
            }
            srvr.close();
        } catch (IOException ioe) {
            LoggingService.getDefaultLogger().logInfo( 
                    SimpleWebServer.class, 
                    "Error in SimpleWebServer: " + ioe);
        }
    }//end main
    
    /**
     * Reads the request and answers with a fixed text after the blank line.
     * @param clientSocket
     * @throws java.io.IOException
     */
    public static void ServiceClient(Socket clientSocket) throws IOException {
        
        BufferedReader in = null;      
        OutputStream   out = null;
        String inputLine;
        String inputAll="";
        
        try {
            
            //Apriamo lo stream della richiesta //
            in = new BufferedReader( new InputStreamReader( 
                    clientSocket.getInputStream() ) );
            StringBuffer buffer=PrepareOutput();
            
            // The reply is written when the blank line ending the headers arrives
            boolean bongo=false;
            // The loop ends once the reply is sent, or earlier when the client closes its side
            // and readLine() returns null.
            while ( ( inputLine = in.readLine( ) ) != null ) {
                inputAll=inputAll+="\n"+inputLine;
                LoggingService.getDefaultLogger().logInfo( 
                        SimpleWebServer.class, 
                        inputLine);
                // The first empty line writes the whole text and ends the loop.
                if (inputLine.equals("")){                    
                    out =   clientSocket.getOutputStream();
                    out.write( buffer.toString().getBytes());
                    LoggingService.getDefaultLogger().logInfo( SimpleWebServer.class, 
                            "BONGO IS TRUE=============");
                    bongo= true;
                    break;
                }
            }//end while
            
        } finally {
            LoggingService.getDefaultLogger().logDebug( 
                    SimpleWebServer.class, 
                    "============");
            LoggingService.getDefaultLogger().logDebug( 
                    SimpleWebServer.class, 
                    inputAll);
            LoggingService.getDefaultLogger().logDebug( 
                    SimpleWebServer.class, 
                    "============");
            LoggingService.getDefaultLogger().logDebug( 
                    SimpleWebServer.class, 
                    "Cleaning up connection: " + clientSocket);
            
            // Cleanup
            if (out != null) out.close();
            if (in != null) in.close();
            clientSocket.close();           
        }//end finally
    }//end ServiceClient
    
    static StringBuffer PrepareOutput() {
        StringBuffer buf=new StringBuffer("====>[Secondo me sei un bongo]!");
        return buf;
    }//end PrepareOutput
}//end SimpleWebServer
