/*
 * Maps each field of a Book10 record to its array position. Position 0 holds the instrument id.
 * Twenty depth levels follow, each taking six consecutive slots in the order bid quantity, bid
 * price, bid number, ask quantity, ask price, ask number. Level n starts at 1 + 6 × (n − 1), which
 * gives FIELD_COUNT = 1 + 20 × 6 = 121. The first 31 positions match BookDataFormatConstant name
 * for name, so level 1 to 5 indices are the same in both layouts.
 */
package it.milevo.app.redux.application.data;

public interface Book10DataFormatConstant {
    String ID = "Book10";
    /**
     * Each format interface in this package has a different NID value; this one is 18.
     */
    int NID = 18;
    /**
     * Equals the highest index, ASK_NUMBER20_INDEX at 120, plus one, so it can size the array for
     * one record.
     */
    int FIELD_COUNT = 121;
    int INSTRUMENT_ID_INDEX = 0;
    /**
     * The level 1 quantities carry no level number in their names (BID_QUANTITY_INDEX,
     * ASK_QUANTITY_INDEX), unlike the prices and numbers beside them and every later level.
     */
    int BID_QUANTITY_INDEX = 1;
    int BID_PRICE1_INDEX = 2;
    int BID_NUMBER1_INDEX = 3;
    int ASK_QUANTITY_INDEX = 4;
    int ASK_PRICE1_INDEX = 5;
    int ASK_NUMBER1_INDEX = 6;
    /**
     * Level 2 starts at 1 + 6 × 1 = 7; its ask price is the start plus 4, giving 11.
     */
    int BID_QUANTITY2_INDEX = 7;
    int BID_PRICE2_INDEX = 8;
    int BID_NUMBER2_INDEX = 9;
    int ASK_QUANTITY2_INDEX = 10;
    int ASK_PRICE2_INDEX = 11;
    int ASK_NUMBER2_INDEX = 12;
    int BID_QUANTITY3_INDEX = 13;
    int BID_PRICE3_INDEX = 14;
    int BID_NUMBER3_INDEX = 15;
    int ASK_QUANTITY3_INDEX = 16;
    int ASK_PRICE3_INDEX = 17;
    int ASK_NUMBER3_INDEX = 18;
    int BID_QUANTITY4_INDEX = 19;
    int BID_PRICE4_INDEX = 20;
    int BID_NUMBER4_INDEX = 21;
    int ASK_QUANTITY4_INDEX = 22;
    int ASK_PRICE4_INDEX = 23;
    int ASK_NUMBER4_INDEX = 24;
    int BID_QUANTITY5_INDEX = 25;
    int BID_PRICE5_INDEX = 26;
    int BID_NUMBER5_INDEX = 27;
    int ASK_QUANTITY5_INDEX = 28;
    int ASK_PRICE5_INDEX = 29;
    int ASK_NUMBER5_INDEX = 30;
    int BID_QUANTITY6_INDEX = 31;
    int BID_PRICE6_INDEX = 32;
    int BID_NUMBER6_INDEX = 33;
    int ASK_QUANTITY6_INDEX = 34;
    int ASK_PRICE6_INDEX = 35;
    int ASK_NUMBER6_INDEX = 36;
    int BID_QUANTITY7_INDEX = 37;
    int BID_PRICE7_INDEX = 38;
    int BID_NUMBER7_INDEX = 39;
    int ASK_QUANTITY7_INDEX = 40;
    int ASK_PRICE7_INDEX = 41;
    int ASK_NUMBER7_INDEX = 42;
    int BID_QUANTITY8_INDEX = 43;
    int BID_PRICE8_INDEX = 44;
    int BID_NUMBER8_INDEX = 45;
    int ASK_QUANTITY8_INDEX = 46;
    int ASK_PRICE8_INDEX = 47;
    int ASK_NUMBER8_INDEX = 48;
    int BID_QUANTITY9_INDEX = 49;
    int BID_PRICE9_INDEX = 50;
    int BID_NUMBER9_INDEX = 51;
    int ASK_QUANTITY9_INDEX = 52;
    int ASK_PRICE9_INDEX = 53;
    int ASK_NUMBER9_INDEX = 54;
    /**
     * Level 10 starts at 1 + 6 × 9 = 55.
     */
    int BID_QUANTITY10_INDEX = 55;
    int BID_PRICE10_INDEX = 56;
    int BID_NUMBER10_INDEX = 57;
    int ASK_QUANTITY10_INDEX = 58;
    int ASK_PRICE10_INDEX = 59;
    int ASK_NUMBER10_INDEX = 60;
    int BID_QUANTITY11_INDEX = 61;
    int BID_PRICE11_INDEX = 62;
    int BID_NUMBER11_INDEX = 63;
    int ASK_QUANTITY11_INDEX = 64;
    int ASK_PRICE11_INDEX = 65;
    int ASK_NUMBER11_INDEX = 66;
    int BID_QUANTITY12_INDEX = 67;
    int BID_PRICE12_INDEX = 68;
    int BID_NUMBER12_INDEX = 69;
    int ASK_QUANTITY12_INDEX = 70;
    int ASK_PRICE12_INDEX = 71;
    int ASK_NUMBER12_INDEX = 72;
    int BID_QUANTITY13_INDEX = 73;
    int BID_PRICE13_INDEX = 74;
    int BID_NUMBER13_INDEX = 75;
    int ASK_QUANTITY13_INDEX = 76;
    int ASK_PRICE13_INDEX = 77;
    int ASK_NUMBER13_INDEX = 78;
    int BID_QUANTITY14_INDEX = 79;
    int BID_PRICE14_INDEX = 80;
    int BID_NUMBER14_INDEX = 81;
    int ASK_QUANTITY14_INDEX = 82;
    int ASK_PRICE14_INDEX = 83;
    int ASK_NUMBER14_INDEX = 84;
    int BID_QUANTITY15_INDEX = 85;
    int BID_PRICE15_INDEX = 86;
    int BID_NUMBER15_INDEX = 87;
    int ASK_QUANTITY15_INDEX = 88;
    int ASK_PRICE15_INDEX = 89;
    int ASK_NUMBER15_INDEX = 90;
    int BID_QUANTITY16_INDEX = 91;
    int BID_PRICE16_INDEX = 92;
    int BID_NUMBER16_INDEX = 93;
    int ASK_QUANTITY16_INDEX = 94;
    int ASK_PRICE16_INDEX = 95;
    int ASK_NUMBER16_INDEX = 96;
    int BID_QUANTITY17_INDEX = 97;
    int BID_PRICE17_INDEX = 98;
    int BID_NUMBER17_INDEX = 99;
    int ASK_QUANTITY17_INDEX = 100;
    int ASK_PRICE17_INDEX = 101;
    int ASK_NUMBER17_INDEX = 102;
    int BID_QUANTITY18_INDEX = 103;
    int BID_PRICE18_INDEX = 104;
    int BID_NUMBER18_INDEX = 105;
    int ASK_QUANTITY18_INDEX = 106;
    int ASK_PRICE18_INDEX = 107;
    int ASK_NUMBER18_INDEX = 108;
    int BID_QUANTITY19_INDEX = 109;
    int BID_PRICE19_INDEX = 110;
    int BID_NUMBER19_INDEX = 111;
    int ASK_QUANTITY19_INDEX = 112;
    int ASK_PRICE19_INDEX = 113;
    int ASK_NUMBER19_INDEX = 114;
    /**
     * Last level: 1 + 6 × 19 = 115, so its ask number at offset 5 lands on 120, the final slot.
     */
    int BID_QUANTITY20_INDEX = 115;
    int BID_PRICE20_INDEX = 116;
    int BID_NUMBER20_INDEX = 117;
    int ASK_QUANTITY20_INDEX = 118;
    int ASK_PRICE20_INDEX = 119;
    int ASK_NUMBER20_INDEX = 120;
}
