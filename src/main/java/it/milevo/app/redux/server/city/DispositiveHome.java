/*
 * Resolves a user code from a token: when both token and technical user are non-empty, it builds a
 * response carrying the request context and, only for one fixed technical user, sets userBT from
 * JwtServiceFacility.getBTcode; otherwise it returns null.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.jsonobjects.CheckD4Request;
import it.milevo.app.redux.server.jsonobjects.CheckD4Response;
import it.milevo.util.logging.LoggingService;

public class DispositiveHome {

	public CheckD4Response checkD4 (CheckD4Request request) {
		//verifica se la request è valorizzata
		if ( !request.getTokenQT().isEmpty() && !request.getUserTecnico().isEmpty() ) {
			
			CheckD4Response response = new CheckD4Response();
			response.setContext(request.getContext());
			
			try
			{	//controlla l'utente tecnico
				if ( "D4_03296".equalsIgnoreCase(request.getUserTecnico()) ) {
					
					LoggingService.getDefaultLogger().logInfo(DispositiveHome.class, "Decripting token");
					
					JwtServiceFacility jwtsf = new JwtServiceFacility();
					String userBT = jwtsf.getBTcode(request.getTokenQT());
					
					LoggingService.getDefaultLogger().logInfo(DispositiveHome.class, "userBT: "+userBT);
					// An empty decoded code leaves userBT unset, and so does any other technical
					// user.
					if ( !userBT.isEmpty() ) 
						response.setUserBT(userBT);
				}else{
					LoggingService.getDefaultLogger().logError(DispositiveHome.class, "Utente tecnico");
				}
			}catch (Throwable e){
				LoggingService.getDefaultLogger().logError(DispositiveHome.class, "ERR_ANOMALIA_INVOCAZIONE_MSG");
				e.printStackTrace();
			}
			
			return response;
		}
		return null;
	}
	

}
