/*
 * Guards reads and updates of the table whose metadata id is "NEWS", and outgoing messages on one
 * channel, all by one rule in checkKeys. A key array passes only when it has at least three
 * entries and newsHome accepts its second entry as an allowed provider. Access checks filter only
 * access type 'g' and hand back the keys, or null for a rejected key. Update checks return false
 * on rejection. Two flags switch the access and update paths off separately, while the channel
 * check has no flag. Until setNewsHome is called, every key that is checked is rejected.
 */
package it.milevo.app.redux.server.datastore.news;

import it.milevo.app.redux.server.city.NewsHome;
import it.milevo.net.widecomm.WideCommValidator;
import it.milevo.util.IWException;
import it.milevo.util.datastore.AccessValidator;
import it.milevo.util.datastore.DataRow;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.YAUpdateValidator;
import it.milevo.util.logging.LoggingService;

/**
 * Classe che gestisce la validazione degli accessi/modifiche delle news
 */
public class NewsUpdateAndAccessValidator implements AccessValidator,
        YAUpdateValidator, WideCommValidator {

    NewsHome newsHome;
    /**
     * Default channel 32; validate(int, Object) inspects only messages on this channel and lets
     * every other channel through.
     */
    int newsChannel = 32;
    boolean accessValidatorEnabled = true;
    boolean updateValidatorEnabled = true;

    public boolean isAccessValidatorEnabled() {
        return accessValidatorEnabled;
    }

    public void setAccessValidatorEnabled(boolean accessValidatorEnabled) {
        this.accessValidatorEnabled = accessValidatorEnabled;
    }

    public boolean isUpdateValidatorEnabled() {
        return updateValidatorEnabled;
    }

    public void setUpdateValidatorEnabled(boolean updateValidatorEnabled) {
        this.updateValidatorEnabled = updateValidatorEnabled;
    }

    public Object[] checkAccess(DataStore dataStore, DataTable dataTable,
            Object[] keyValues, char accessType) throws IWException {
        // Only 'g' access on the news table is filtered; any other access type or table gets its
        // keys back unchanged, so a null return means denial.
        if (accessType == 'g' && accessValidatorEnabled
                && isNewsDatable(dataTable)) {
            return checkKeys(keyValues);
        }
        return keyValues;
    }

    /**
     * Shared zero-length result for a null input, so callers never get null back from
     * checkMultipleAccess.
     */
    Object[][] dummyEmptyArr = new Object[0][];

    public Object[][] checkMultipleAccess(DataStore dataStore,
            DataTable dataTable, Object[][] keyValuesArr, char accessType)
            throws IWException {
        if (keyValuesArr == null)
            return dummyEmptyArr;
        // One slot per input key; a rejected key leaves null in its slot, so slot i still matches
        // input i.
        Object[][] result = new Object[keyValuesArr.length][];
        if (accessType == 'g' && accessValidatorEnabled
                && isNewsDatable(dataTable)) {
            for (int i = 0; i < result.length; i++) {
                result[i] = checkKeys(keyValuesArr[i]);
            }
        } else {
            for (int i = 0; i < result.length; i++) {
                result[i] = keyValuesArr[i];
            }
        }
        return result;
    }

    public boolean validate(DataTable dataTable, Object[] values) {
        if (updateValidatorEnabled && isNewsDatable(dataTable)) {
            // This overload checks the full value array as if it were the key array, so the
            // provider must sit at index 1 of the row values.
            return checkKeys(values) != null;
        }
        return true;
    }

    public boolean validate(DataTable dataTable, Object[] keyValues,
            byte[] columnsIndex, Object[] values) {
        if (updateValidatorEnabled && isNewsDatable(dataTable)) {
            return checkKeys(keyValues) != null;
        }
        return true;
    }

    public boolean validate(DataTable dataTable, Object[] keyValues,
            byte columnIndex, Object value) {
        if (updateValidatorEnabled && isNewsDatable(dataTable)) {
            return checkKeys(keyValues) != null;
        }
        return true;
    }

    public boolean isNewsDatable(DataTable dataTable) {
        // The comparison is case-sensitive and null-safe on the table; a null table is never
        // treated as news.
        if (dataTable != null
                && "NEWS".equals(dataTable.getTableMetaData().getId()))
            return true;
        return false;
    }

    protected Object[] checkKeys(Object[] keyValues) {
        // a seconda della chiave fa scattare la sicurezza
        if (keyValues == null || newsHome == null || keyValues.length < 3)
            return null;

        try {
            // A non-String second key makes the cast throw; the catch below logs it and rejects
            // the key.
            if (!newsHome.isAllowedProvider((String) keyValues[1])) {
                return null;
            }
        } catch (Exception e) {
            LoggingService.getDefaultLogger().logWarning(this, e);
            return null;
        }
        return keyValues;
    }

    /**
     * per WideComm<br>
     * verifica i messaggi da inviare<br>
     * ottimizzato sui newsChannel
     * 
     */
    public boolean validate(int channel, Object object) throws IWException {
        if (channel == newsChannel && object instanceof DataRow) {
            DataRow row = (DataRow) object;
            // Rows without separate key values are checked on their full values instead.
            if (row.getKeysValues() == null) {
                return checkKeys(row.getValues()) != null;
            }
            return checkKeys(row.getKeysValues()) != null;
        }
        return true;
    }

    /**
     * @return the newsHome
     */
    public NewsHome getNewsHome() {
        return newsHome;
    }

    /**
     * @param newsHome
     *            the newsHome to set
     */
    public void setNewsHome(NewsHome newsHome) {
        this.newsHome = newsHome;
    }

    /**
     * @return the newsChannel
     */
    public int getNewsChannel() {
        return newsChannel;
    }

    /**
     * setta il canale per la news, default = 32
     * 
     * @param newsChannel
     *            the newsChannel to set
     */
    public void setNewsChannel(int newsChannel) {
        this.newsChannel = newsChannel;
    }

}
