// Stand-in for it.iwbank.calcoliportafoglio.model.valueobject.opzioni.sottostante.GruppoTims
// (IWBank portfolio and option calculations, not served by any registry): the TIMS parameters of
// an underlying's group and the underlying's price on the reference date. Rates and volatilities
// are decimals (0.25 = 25%).
package it.iwbank.calcoliportafoglio.model.valueobject.opzioni.sottostante;

import java.util.Date;

public class GruppoTims {

	private final Double tassoFreeRisk;
	private final Double prezzoSottostante;
	private final Double infVol;
	private final Double supVol;
	private final Integer numIntervalli;
	private final Date dataRiferimento;

	public GruppoTims(Double tassoFreeRisk, String tipoCalcoloOpt, Double prezzoSottostante, Double infVol,
			Double supVol, Double volImplPut, Double volImplCall, Integer numIntervalli, Double intervallo,
			Double spreadSpotRate, Double nonSpotSpreadRate, Date dataRiferimento, String underlyingShortName,
			String underlyingRicChain, String underlyingType) {
		this.tassoFreeRisk = tassoFreeRisk;
		this.prezzoSottostante = prezzoSottostante;
		this.infVol = infVol;
		this.supVol = supVol;
		this.numIntervalli = numIntervalli;
		this.dataRiferimento = dataRiferimento;
	}

	public Double getTassoFreeRisk() {
		return tassoFreeRisk;
	}

	public Double getPrezzoSottostante() {
		return prezzoSottostante;
	}

	public Double getInfVol() {
		return infVol;
	}

	public Double getSupVol() {
		return supVol;
	}

	public Integer getNumIntervalli() {
		return numIntervalli;
	}

	public Date getDataRiferimento() {
		return dataRiferimento;
	}
}
