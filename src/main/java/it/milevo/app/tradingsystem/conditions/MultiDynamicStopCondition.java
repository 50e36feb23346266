/*
 * Tracks a running price extreme and triggers on a retracement from it. When deltaA is positive
 * the extreme is the highest price seen, and when negative the lowest. The first positive price,
 * or any new extreme, only updates the stored extreme. Any other price is measured as its distance
 * from the extreme, divided by deltaB or deltaA depending on which side of fixedPriceLevelB the
 * extreme lies. The condition holds when that ratio reaches 1, with a small tolerance.
 * getCurrentState exposes the extreme's price, time and volume as string fields.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;

public class MultiDynamicStopCondition extends ConditionImpl {

  /**
   * Scale used by isGreaterOrEqualThanOne to turn the ratio into a long for its tolerance test.
   */
  final long PRECISION=100000;

    public void setDeltaA(double deltaA) { this.deltaA = deltaA; }
    public double getDeltaA() { return deltaA; }


    public void setDeltaB(double deltaB) { this.deltaB = deltaB; }
    public double getDeltaB() { return deltaB; }


    public void setFixedPriceLevelB(double fixedPriceLevelB) { this.fixedPriceLevelB = fixedPriceLevelB; }
    public double getFixedPriceLevelB() { return fixedPriceLevelB; }

    /**
     * Any of the three values at zero is rejected here; calculate_0 repeats the check but logs and
     * returns false instead of throwing.
     */
    public void checkConsistency() throws IWException {
        if (deltaA==0 || deltaB==0 || fixedPriceLevelB==0) throw new IWException("Invalid init data: DeltaA=>"+deltaA+"-DeltaB=>"+deltaB+"-DeltaB=>"+fixedPriceLevelB, 111001);
    }
    public ConditionConfig getConfig() {
		ConditionConfig conf=super.getConfig();
		if (conf==null) {
			Dictionary props=new Hashtable();
			conf=new ConditionConfig(trueOnceTrueAlways, props);
		}
      conf.getProperties().put("deltaA", new Double(deltaA));
      conf.getProperties().put("deltaB", new Double(deltaB));
      conf.getProperties().put("fixedPriceLevelB", new Double(fixedPriceLevelB));
      return conf;
    }

    /**
     * Adds the extreme's price, time and volume to the base state's field dictionary as strings.
     */
    public ConditionState getCurrentState() {
		ConditionState cs=super.getCurrentState();
		Dictionary hash=cs.getFields();
		hash.put("maxMinPrice", ""+maxMinPrice);
		hash.put("maxMinTime", ""+maxMinTime);
		hash.put("maxMinVolume", ""+ maxMinVolume);
		return cs;
	}

    protected boolean calculate_0(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice) {
        if (price<=0) return false;
        if (deltaA==0 || deltaB==0 || fixedPriceLevelB==0) {
          LoggingService.getDefaultLogger().logWarning(this, "Invalid argument: DeltaA=>"+deltaA+"-DeltaB=>"+deltaB+"-DeltaB=>"+fixedPriceLevelB);
          return false;
        }
        boolean ret=false;
        // maxMinPrice of 0 means no extreme yet. Example with deltaA 1, deltaB 2, fixedPriceLevelB
        // 3: prices 10 then 12 set the extreme to 12 and return false. A later 10 gives (12-3)/2 =
        // 4.5 >= 0, so the ratio is (12-10)/2 = 1 and the method returns true, while 11 gives 0.5
        // and returns false.
        if (maxMinPrice==0 || (deltaA>0 && price>maxMinPrice) || (deltaA<0 && price<maxMinPrice)) {
          maxMinPrice=price;
          // Volume and time are kept only when positive, so a new extreme with no volume or date
          // leaves the previous values in place.
          if (volume>0) maxMinVolume=volume;
          if (date>0) maxMinTime=date;
        } else {
          // price did not reach a new extreme: measure its distance from it
          double diffPriceFromMax = 0;
          // The sign of (extreme - fixedPriceLevelB)/deltaB picks the divisor: deltaB when the
          // extreme is on deltaB's side of that level, deltaA otherwise.
          if (((maxMinPrice - fixedPriceLevelB) / deltaB)>=0) diffPriceFromMax = (maxMinPrice - price) / deltaB;
          else diffPriceFromMax = (maxMinPrice - price) / (deltaA);

          ret=isGreaterOrEqualThanOne(diffPriceFromMax);
        }
        return ret;
    }

    //classic double-mantissa arithmetic problems
    private boolean isGreaterOrEqualThanOne(double numb) {
      if (numb>=1) return true;
      // The ratio is truncated to a long on the 1e5 scale, and a gap of fewer than 10 units below
      // PRECISION also counts as reaching 1. For example, 0.9995 gives 99950 and a gap of 50, so
      // false, while 0.99995 gives a gap of about 5, so true.
      long dude=PRECISION-(long)(numb*PRECISION);
      if ((dude>=0 && dude<10) || (dude<0 && dude>-10)) return true;
      else return false;
    }

    /**
     * Demo that prints the state before and after installing a state whose fields carry
     * maxMinPrice "5", then prints the config.
     */
    public static void main(String[] args) throws Exception {
        MultiDynamicStopCondition cond = new MultiDynamicStopCondition();
        cond.setDeltaA(1);
        cond.setDeltaB(2);
        cond.setFixedPriceLevelB(3);
        System.out.println(cond.getCurrentState());
        Hashtable props=new Hashtable();
        props.put("maxMinPrice", "5");
        ConditionState c=new ConditionState(true, props, null);
        cond.setCurrentState(c);
        System.out.println(cond.getCurrentState());
        System.out.println(cond.getConfig());
    }
  double maxMinPrice;
  long maxMinTime;
  long maxMinVolume;
  double deltaA;
  double deltaB;
  double fixedPriceLevelB;

}
