/*
 * Collects numeric error codes as long constants, the same type ApplicationException stores, so
 * callers can refer to them by name. The positive codes fall between 666019 and 668016 and share
 * short name prefixes. The negative EX_ codes are grouped in hundreds: -100s, -200s, -300s and
 * -400s. Every value is distinct, and a new code should not reuse one, since a shared code could
 * not tell its cases apart.
 */
package it.milevo.app.redux.application.sharedobject;

public interface ErrorCodes {
    public static final long TP_NO_SYMBOL=666700L;
    public static final long TP_INCORRECT_ORDER_ENTRY_TYPE=666701L;
    public static final long TP_INCORRECT_SYMBOL=666702L;
    public static final long TP_INCORRECT_PARAM=666706L;
    public static final long QA_INCORRECT_STOCK=666710L;
    public static final long SS_SYMBOL_NEEDED=666720L;
    public static final long SS_NAME_NEEDED=666721L;
    public static final long SS_SYMBOL_EXACT=666722L;
    public static final long CW_PUT_CALL_NEEDED=666725L;
    public static final long SS_TLX_MKT_NEEDED=666726L;
    public static final long QR_INCORRECT_QUOTE_REQUEST=666730L;
    public static final long SPA_NO_CHANNELS=666740L;
    public static final long MT_AMOUNT_NOT_EQUAL=666750L;
    public static final long DF_DATE_INCORRECT=666900L;
    public static final long DF_DATE_TOO_NEW=666901L;
    public static final long DF_DATE_TOO_OLD=666902L;
    public static final long NF_NUMBER_INCORRECT=666903L;
    public static final long NF_NUMBER_GT_MAX=666904L;
    public static final long NF_NUMBER_LT_MIN=666905L;
    public static final long NF_NUMBER_GE_MAX=666906L;
    public static final long NF_NUMBER_LE_MIN=666907L;
    public static final long NF_EMPTY_FIELD=666908L;
    public static final long NF_NOT_EMPTY_FIELD=666909L;
    public static final long NF_NUMBER_TOO_LONG=666910L;
    /**
     * Values are not in ascending order here: 668007 comes before 668006, and 668014 comes before
     * 668008. Check the whole list for clashes rather than only the neighbouring lines.
     */
    public static final long OE_NO_TRIG_PRICE=668007L;
    public static final long OE_NO_TRIG_PARAM=668006L;
    public static final long HK_UNDEFINED=668014L;
    public static final long HK_MALFORMAT=668015L;
    public static final long DY_NO_CONDITION=668008L;
    public static final long AT_WRONG_PHASE=668011L;
    public static final long QV_MALFORMAT=668012L;
    public static final long QV_INCORRECT_PARAM=668013L;
    public static final long PQ_NOT_COMPATIBILE_CON_PP=668016L;
    /**
     * This code lies in the 666xxx range although it sits among the 668xxx entries.
     */
    public static final long INCOMPATIBLE_PARAMS=666019L;
    public static final long MK_STOP_NOT_ALLOWED=666100L;
    public static final long IW_STOP_NOT_ALLOWED=666101L;
    public static final long INCORRECT_PWD=667031L;
    public static final long INCORRECT_CONF_PWD=667007L;

    /**
     * Negative codes start here. Each group keeps its codes consecutive from its round number, for
     * example -400 to -406.
     */
    public static final long EX_MISSING_TRACCOUNT=-100L;
    public static final long EX_INCORRECT_SYMBOL=-101L;
    public static final long EX_INCORRECT_PRICE=-102L;
    public static final long EX_INCORRECT_QUANTITY=-103L;
    public static final long EX_INCORRECT_TRIG_PRICE=-104L;
    public static final long EX_INCORRECT_SIGN=-105L;
    public static final long EX_DATE_INCORRECT=-106L;
    public static final long EX_TP_SL_INCORRECT=-107L;
    public static final long EX_INCORRECT_QUANTITY_PARAM=-108L;
    public static final long EX_INCORRECT_TRIG_PARAM=-109L;
    public static final long EX_DB_ERROR=-200L;
    public static final long EX_CLIENT_CANC=-201L;
    public static final long EX_DISABLE_INTFACE=-300L;
    public static final long EX_INTFACE_UNKNOWN=-301L;
    public static final long EX_USER_UNKNOWN=-400L;
    public static final long EX_PF_NOT_ENABLE=-401L;
    public static final long EX_RJ_AUTHORIZATION=-402L;
    public static final long EX_INVALID_IP_ADDRESS=-403L;
    public static final long EX_NOT_ALLOWED_TRACCOUNT=-404L;
    public static final long EX_WRONG_TRACCOUNT=-405L;
    public static final long EX_NO_FOREX_ACCOUNT=-406L;

}
