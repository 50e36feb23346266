/*
 * Customer identifier pair: a string abi and a boxed Long ndg that stays null until set.
 */
package it.milevo.app.redux.server.jsonobjects;

public class CustomerId {
	
	private String abi;
	private Long ndg;
	
	public String getAbi() {
		return abi;
	}
	
	public void setAbi(String abi) {
		this.abi = abi;
	}
	
	public Long getNdg() {
		return ndg;
	}
	
	public void setNdg(Long ndg) {
		this.ndg = ndg;
	}

}
