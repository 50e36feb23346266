/*
 * Request bean implementing IRequestWithContext. It gathers a context list, the ruleTypeId,
 * textMessage, phoneNumber and eventType strings, and nested InitBattagliaNavale, RiskData and
 * CustomerId objects. Each can be set independently.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class PrepareDispositiveRequest implements IRequestWithContext {
	
	private List<Context> context = null;
	/**
	 * Defaults to true, so isForceChallenge reports true unless setForceChallenge(false) is
	 * called. A request that never sets it therefore keeps the true value.
	 */
	private boolean forceChallenge = true;
	private String ruleTypeId;
	private String textMessage;
	/**
	 * The three nested objects stay null when not set. Nothing in this class checks that any of
	 * them is present or that they agree with each other or with the context.
	 */
	private InitBattagliaNavale initBattagliaNavale;
	private RiskData riskData;
	private String phoneNumber;
	private String eventType;
	private CustomerId customerId;

	@Override
	public List<Context> getContext() {
		return context;
	}

	@Override
	public void setContext(List<Context> context) {
		this.context = context;
	}

	public boolean isForceChallenge() {
		return forceChallenge;
	}

	public void setForceChallenge(boolean forceChallenge) {
		this.forceChallenge = forceChallenge;
	}

	public String getRuleTypeId() {
		return ruleTypeId;
	}

	public void setRuleTypeId(String ruleTypeId) {
		this.ruleTypeId = ruleTypeId;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}

	public InitBattagliaNavale getInitBattagliaNavale() {
		return initBattagliaNavale;
	}

	public void setInitBattagliaNavale(InitBattagliaNavale initBattagliaNavale) {
		this.initBattagliaNavale = initBattagliaNavale;
	}

	public RiskData getRiskData() {
		return riskData;
	}

	public void setRiskData(RiskData riskData) {
		this.riskData = riskData;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public CustomerId getCustomerId() {
		return customerId;
	}

	public void setCustomerId(CustomerId customerId) {
		this.customerId = customerId;
	}
	

}
