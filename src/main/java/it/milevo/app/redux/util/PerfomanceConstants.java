/*
 * Integer codes for timing checkpoints, grouped by operation, together with convertEventToString,
 * which maps a code back to its constant name. Within a group, the codes rise in the order their
 * names give: client call, server arrival, database call, database end, server end, client end. No
 * two codes share a value, so the name lookup is unambiguous. The String constants at the end are
 * keys and are not event codes.
 */
package it.milevo.app.redux.util;

public final class PerfomanceConstants {
  /**
   * Zero is also the default value of an unset int; convertEventToString reports 0 as CLICK_TIME.
   */
  public static final int CLICK_TIME    = 0;

  // VERIFY
  public static final int VER_CL_CALL_TIME   = 10;
  /**
   * This group steps by ten from 10 to 60. The codes 62 and 64 fit between 60 and 70 without
   * clashing with the next group.
   */
  public static final int VER_SRV_ARRIVE_TIME   = 20;
  public static final int VER_DB_CALL_TIME    = 30;
  public static final int VER_DB_END_TIME = 40;
  public static final int VER_SRV_END_TIME    = 50;
  public static final int VER_CL_END_TIME     = 60;
  public static final int SHOW_CONFIRM_CL_TIME  = 62;
  public static final int SHOW_WARNING_CL_TIME  = 64;

  // ORDER_ENTRY
  public static final int OE_CL_CALL_TIME     = 70;
  /**
   * OE takes the multiples of ten from 70 to 120. The groups below reuse the same tens with a
   * different last digit: 1 for VER_OE, 2 for MOD, 3 for MKT, 4 for MOD_OE, 5 for MKT_OE, 6 for
   * CLO and 7 for CLO_OE.
   */
  public static final int OE_SRV_ARRIVE_TIME     = 80;
  public static final int OE_DB_CALL_TIME     = 90;
  public static final int OE_DB_END_TIME      = 100;
  public static final int OE_SRV_END_TIME     = 110;
  public static final int OE_CL_END_TIME      = 120;

  // VERIFY ORDER
  public static final int VER_OE_CL_CALL_TIME   = 71;
  /**
   * VER_OE has only call, arrival, server end and client end codes (71, 81, 91, 121) and no
   * database codes.
   */
  public static final int VER_OE_SRV_ARRIVE_TIME   = 81;
  public static final int VER_OE_SRV_END_TIME   = 91;
  public static final int VER_OE_CL_END_TIME    = 121;

  // MODIFY
  public static final int MOD_CL_CALL_TIME   = 72;
  /**
   * MOD uses last digit 2 across all six tens, from 72 to 122.
   */
  public static final int MOD_SRV_ARRIVE_TIME   = 82;
  public static final int MOD_DB_CALL_TIME    = 92;
  public static final int MOD_DB_END_TIME   = 102;
  public static final int MOD_SRV_END_TIME    = 112;
  public static final int MOD_CL_END_TIME     = 122;

  // MARKET
  public static final int MKT_CL_CALL_TIME = 73;
  /**
   * MKT uses last digit 3, from 73 to 123.
   */
  public static final int MKT_SRV_ARRIVE_TIME = 83;
  public static final int MKT_DB_CALL_TIME = 93;
  public static final int MKT_DB_END_TIME = 103;
  public static final int MKT_SRV_END_TIME = 113;
  public static final int MKT_CL_END_TIME = 123;


  // MODIFY ORDER
  public static final int MOD_OE_CL_CALL_TIME = 74;
  /**
   * MOD_OE skips the tens 90 and 110, so its server end is 104 and its client end is 124.
   */
  public static final int MOD_OE_SRV_ARRIVE_TIME = 84;
  public static final int MOD_OE_SRV_END_TIME = 104;
  public static final int MOD_OE_CL_END_TIME = 124;

  // MARKET ORDER
  public static final int MKT_OE_CL_CALL_TIME = 75;
  /**
   * MKT_OE follows the same tens as MOD_OE with last digit 5: 75, 85, 105, 125.
   */
  public static final int MKT_OE_SRV_ARRIVE_TIME = 85;
  public static final int MKT_OE_SRV_END_TIME = 105;
  public static final int MKT_OE_CL_END_TIME = 125;


  // CLOSE
  public static final int CLO_CL_CALL_TIME  = 76;
  /**
   * CLO uses last digit 6 across all six tens, from 76 to 126.
   */
  public static final int CLO_SRV_ARRIVE_TIME  = 86;
  public static final int CLO_DB_CALL_TIME = 96;
  public static final int CLO_DB_END_TIME = 106;
  public static final int CLO_SRV_END_TIME   = 116;
  public static final int CLO_CL_END_TIME    = 126;

  // CLOSE ORDER
  public static final int CLO_OE_CL_CALL_TIME   = 77;
  /**
   * CLO_OE uses last digit 7: 77, 87, 107, 127.
   */
  public static final int CLO_OE_SRV_ARRIVE_TIME = 87;
  public static final int CLO_OE_SRV_END_TIME   = 107;
  public static final int CLO_OE_CL_END_TIME    = 127;

  // ANAG CNF SRB
  public static final int ACS_SRV_ARRIVED_TIME    = 130;
  /**
   * ACS has three codes ten apart (130, 140, 150). From here on, groups no longer share tens with
   * each other.
   */
  public static final int ACS_SRV_END_TIME        = 140;
  public static final int ACS_CL_ARRIVED_TIME    = 150;

  /**
   * ACM continues the same three-step pattern with 160, 170, 180.
   */
  public static final int ACM_SRV_ARRIVED_TIME    = 160;
  public static final int ACM_SRV_END_TIME        = 170;
  public static final int ACM_CL_ARRIVED_TIME    = 180;

  /**
   * EXE uses 190, 200, 210.
   */
  public static final int EXE_SRV_ARRIVED_TIME    = 190;
  public static final int EXE_SRV_END_TIME        = 200;
  public static final int EXE_CL_ARRIVED_TIME    = 210;

  /**
   * NEX uses 220, 230, 240, the highest codes defined.
   */
  public static final int NEX_SRV_ARRIVED_TIME    = 220;
  public static final int NEX_SRV_END_TIME        = 230;
  public static final int NEX_CL_ARRIVED_TIME    = 240;

  /**
   * These are String keys, not event codes; convertEventToString handles only the int constants,
   * so these names never come out of it.
   */
  public static final String ARRIVE_TIME = "ARRIVE_TIME";
  public static final String END_TIME    = "END_TIME";

  public static final String ORDER_ID_STR = "ORDER_ID";

  /**
   * Tests the code against each constant in declaration order and returns that constant's name as
   * text. A new constant needs its own branch here, or it is shown as a plain number. Because
   * every code is distinct, the order of the tests does not change the result.
   */
  public static String convertEventToString(int pEvent) {
    if(pEvent == CLICK_TIME) {
      return "CLICK_TIME";
    }
    else
    if(pEvent == VER_CL_CALL_TIME) {
      return "VER_CL_CALL_TIME";
    }
    else
    if(pEvent == VER_SRV_ARRIVE_TIME) {
      return "VER_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == VER_DB_CALL_TIME) {
      return "VER_DB_CALL_TIME";
    }
    else
    if(pEvent == VER_DB_END_TIME) {
      return "VER_DB_END_TIME";
    }
    else
    if(pEvent == VER_SRV_END_TIME) {
      return "VER_SRV_END_TIME";
    }
    else
    if(pEvent == VER_CL_END_TIME) {
      return "VER_CL_END_TIME";
    }
    else
    if(pEvent == SHOW_CONFIRM_CL_TIME) {
      return "SHOW_CONFIRM_CL_TIME";
    }
    else
    if(pEvent == SHOW_WARNING_CL_TIME) {
      return "SHOW_WARNING_CL_TIME";
    }
    else
    if(pEvent == OE_CL_CALL_TIME) {
      return "OE_CL_CALL_TIME";
    }
    else
    if(pEvent == OE_SRV_ARRIVE_TIME) {
      return "OE_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == OE_DB_CALL_TIME) {
      return "OE_DB_CALL_TIME";
    }
    else
    if(pEvent == OE_DB_END_TIME) {
      return "OE_DB_END_TIME";
    }
    else
    if(pEvent == OE_SRV_END_TIME) {
      return "OE_SRV_END_TIME";
    }
    else
    if(pEvent == OE_CL_END_TIME) {
      return "OE_CL_END_TIME";
    }
    else
    if(pEvent == VER_OE_CL_CALL_TIME) {
      return "VER_OE_CL_CALL_TIME";
    }
    else
    if(pEvent == VER_OE_SRV_ARRIVE_TIME) {
      return "VER_OE_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == VER_OE_SRV_END_TIME) {
      return "VER_OE_SRV_END_TIME";
    }
    else
    if(pEvent == VER_OE_CL_END_TIME) {
      return "VER_OE_CL_END_TIME";
    }
    else
    if(pEvent == MOD_CL_CALL_TIME) {
      return "MOD_CL_CALL_TIME";
    }
    else
    if(pEvent == MOD_SRV_ARRIVE_TIME) {
      return "MOD_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == MOD_DB_CALL_TIME) {
      return "MOD_DB_CALL_TIME";
    }
    else
    if(pEvent == MOD_DB_END_TIME) {
      return "MOD_DB_END_TIME";
    }
    else
    if(pEvent == MOD_SRV_END_TIME) {
      return "MOD_SRV_END_TIME";
    }
    else
    if(pEvent == MOD_CL_END_TIME) {
      return "MOD_CL_END_TIME";
    }
    else
    if(pEvent == MKT_CL_CALL_TIME) {
      return "MKT_CL_CALL_TIME";
    }
    else
    if(pEvent == MKT_SRV_ARRIVE_TIME) {
      return "MKT_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == MKT_DB_CALL_TIME) {
      return "MKT_DB_CALL_TIME";
    }
    else
    if(pEvent == MKT_DB_END_TIME) {
      return "MKT_DB_END_TIME";
    }
    else
    if(pEvent == MKT_SRV_END_TIME) {
      return "MKT_SRV_END_TIME";
    }
    else
    if(pEvent == MKT_CL_END_TIME) {
      return "MKT_CL_END_TIME";
    }
    else
    if(pEvent == MOD_OE_CL_CALL_TIME) {
      return "MOD_OE_CL_CALL_TIME";
    }
    else
    if(pEvent == MOD_OE_SRV_ARRIVE_TIME) {
      return "MOD_OE_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == MOD_OE_SRV_END_TIME) {
      return "MOD_OE_SRV_END_TIME";
    }
    else
    if(pEvent == MOD_OE_CL_END_TIME) {
      return "MOD_OE_CL_END_TIME";
    }
    else
    if(pEvent == MKT_OE_CL_CALL_TIME) {
      return "MKT_OE_CL_CALL_TIME";
    }
    else
    if(pEvent == MKT_OE_SRV_ARRIVE_TIME) {
      return "MKT_OE_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == MKT_OE_SRV_END_TIME) {
      return "MKT_OE_SRV_END_TIME";
    }
    else
    if(pEvent == MKT_OE_CL_END_TIME) {
      return "MKT_OE_CL_END_TIME";
    }
    else
    if(pEvent == CLO_CL_CALL_TIME) {
      return "CLO_CL_CALL_TIME";
    }
    else
    if(pEvent == CLO_SRV_ARRIVE_TIME) {
      return "CLO_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == CLO_DB_CALL_TIME) {
      return "CLO_DB_CALL_TIME";
    }
    else
    if(pEvent == CLO_DB_END_TIME) {
      return "CLO_DB_END_TIME";
    }
    else
    if(pEvent == CLO_SRV_END_TIME) {
      return "CLO_SRV_END_TIME";
    }
    else
    if(pEvent == CLO_CL_END_TIME) {
      return "CLO_CL_END_TIME";
    }
    else
    if(pEvent == CLO_OE_CL_CALL_TIME) {
      return "CLO_OE_CL_CALL_TIME";
    }
    else
    if(pEvent == CLO_OE_SRV_ARRIVE_TIME) {
      return "CLO_OE_SRV_ARRIVE_TIME";
    }
    else
    if(pEvent == CLO_OE_SRV_END_TIME) {
      return "CLO_OE_SRV_END_TIME";
    }
    else
    if(pEvent == CLO_OE_CL_END_TIME) {
      return "CLO_OE_CL_END_TIME";
    }
    else
    if(pEvent == ACS_SRV_ARRIVED_TIME) {
      return "ACS_SRV_ARRIVED_TIME";
    }
    else
    if(pEvent == ACS_SRV_END_TIME) {
      return "ACS_SRV_END_TIME";
    }
    else
    if(pEvent == ACS_CL_ARRIVED_TIME) {
      return "ACS_CL_ARRIVED_TIME";
    }
    else
    if(pEvent == ACM_SRV_ARRIVED_TIME) {
      return "ACM_SRV_ARRIVED_TIME";
    }
    else
    if(pEvent == ACM_SRV_END_TIME) {
      return "ACM_SRV_END_TIME";
    }
    else
    if(pEvent == ACM_CL_ARRIVED_TIME) {
      return "ACM_CL_ARRIVED_TIME";
    }
    else
    if(pEvent == EXE_SRV_ARRIVED_TIME) {
      return "EXE_SRV_ARRIVED_TIME";
    }
    else
    if(pEvent == EXE_SRV_END_TIME) {
      return "EXE_SRV_END_TIME";
    }
    else
    if(pEvent == EXE_CL_ARRIVED_TIME) {
      return "EXE_CL_ARRIVED_TIME";
    }
    else
    if(pEvent == NEX_SRV_ARRIVED_TIME) {
      return "NEX_SRV_ARRIVED_TIME";
    }
    else
    if(pEvent == NEX_SRV_END_TIME) {
      return "NEX_SRV_END_TIME";
    }
    else
    if(pEvent == NEX_CL_ARRIVED_TIME) {
      return "NEX_CL_ARRIVED_TIME";
    }
    else {
      // A code without a constant falls through to its decimal text, e.g. 65 gives "65" and -1
      // gives "-1".
      return "" + pEvent;
    }
  }

}
