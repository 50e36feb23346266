// Stand-in for it.ubi.services.fondi.dto.FondiESicavServiceException (UBI funds and SICAV
// services library, not served by any registry).
package it.ubi.services.fondi.dto;

public class FondiESicavServiceException extends Exception {

	public FondiESicavServiceException(String message) {
		super(message);
	}
}
