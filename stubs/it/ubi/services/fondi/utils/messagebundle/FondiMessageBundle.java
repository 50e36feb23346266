// Stand-in for it.ubi.services.fondi.utils.messagebundle.FondiMessageBundle (UBI funds services
// library, not served by any registry): the messages of the funds services, as MessageFormat
// patterns.
package it.ubi.services.fondi.utils.messagebundle;

public class FondiMessageBundle {

	public static final String ERR_ANOMALIA_INVOCAZIONE_MSG = "Anomalia nell''invocazione del servizio {0}";
}
