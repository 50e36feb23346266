// Stand-in for it.iwbank.calcoliportafoglio.application.ApplicationContext (IWBank portfolio and
// option calculations, not served by any registry): the outcome of a calculation, its answer or,
// when there is none, the error.
package it.iwbank.calcoliportafoglio.application;

public class ApplicationContext {

	private final Object risposta;
	private final Errore error;

	public ApplicationContext(Object risposta, Errore error) {
		this.risposta = risposta;
		this.error = error;
	}

	public Object getRisposta() {
		return risposta;
	}

	public Errore getError() {
		return error;
	}

	public static class Errore {

		private final int errorCode;
		private final String errorMessage;

		public Errore(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}
