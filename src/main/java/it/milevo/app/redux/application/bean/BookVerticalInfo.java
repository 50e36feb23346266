/*
 * Extends a book template with vertical-book settings: a BookTableGraphic, a derived TableGraphics
 * for the contract table, a row count and a market-stop flag. Setting the book graphic also
 * rebuilds the contract graphic from it.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class BookVerticalInfo extends BookFcInfo{
	protected BookTableGraphic bookTableGraphic;
	protected TableGraphics ctrTableGraphic;
	protected int rowNum = 30;
	protected boolean mktStopOn = false;
	public BookVerticalInfo() {
		 // Default order-entry bar, a subset of the names listed by getAllOeBarComponent.
		 this.oeBarComposition = new String[]{"QtyField","SymbField","AccountCombo","CancBtn","CamBtn"};
	}

	public void setBookTableGraphic(BookTableGraphic tg){
		bookTableGraphic = tg;

		// tg must be non-null. The contract graphic copies the cell colours and uses fixed grey
		// headers; later changes to tg do not reach it.
		ctrTableGraphic = new TableGraphics();
		ctrTableGraphic.setCBG(bookTableGraphic.CBG == null ? null : new Color(bookTableGraphic.CBG.getRGB()));
		ctrTableGraphic.setOddBG(bookTableGraphic.CBG == null ? null : new Color(bookTableGraphic.CBG.getRGB()));
		ctrTableGraphic.setCFG(bookTableGraphic.CFG == null ? null : new Color(bookTableGraphic.CFG.getRGB()));
		ctrTableGraphic.setHBG(Color.gray);
		ctrTableGraphic.setMiddleHBG(Color.lightGray);
		ctrTableGraphic.setHFG(bookTableGraphic.HFG == null ? null : new Color(bookTableGraphic.HFG.getRGB()));
		if (bookTableGraphic.cFont != null){
			ctrTableGraphic.setCFont(bookTableGraphic.cFont.getName(),""+ bookTableGraphic.cFont.getSize());
			// The header font is set from cFont only when bidFont is also set.
			if (bookTableGraphic.bidFont != null){
				ctrTableGraphic.setHFont(bookTableGraphic.cFont.getName(),""+ bookTableGraphic.cFont.getSize());
			}
		}
	}
	public BookTableGraphic getBookTableGraphic(){
		return bookTableGraphic;
	}

	public String[] getAllOeBarComponent() {
		// A new array is built on each call, so callers may change it freely.
		return new String[]{"QtyField", "PzoField","PzoCombo", "AccountCombo",
							"BuyBtn","SellBtn",
							"CancBtn","CamBtn","CapBtn","CondBtn","SearchBtn",
							"SymbField"};

	}

	public TableGraphics getCtrTableGraphic() {
		return ctrTableGraphic;
	}
	public int getRowNum() {
		return rowNum;
	}
	public void setRowNum(int num) {
		rowNum = num;
	}
	public boolean getMktStopOn(){
		return mktStopOn;
	}

	public void setMktStopOn(boolean mktStopOn){
		this.mktStopOn = mktStopOn;
	}

}
