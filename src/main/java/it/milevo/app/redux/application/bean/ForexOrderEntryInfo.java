/*
 * Holds the forex order-entry layout: a grid of instrument ids, initially 2 rows by 3 columns of
 * nulls, an ordered list of order-entry bar component names, and a version string. The bar order
 * can be set as an array or as a "|"-separated string, and getOeBarCompositionStr joins it back
 * with "|". changeNumberOfOrderEntries rebuilds the grid at a new size, keeping the non-null
 * instruments in row-major order.
 */
package it.milevo.app.redux.application.bean;

import java.util.StringTokenizer;

/**
 * OrderEntryInfo per instrument di tipo Forex
 */

public class ForexOrderEntryInfo implements OrderEntryBarInfo{


    /**
     * L'array delle composizioni della Order Entry
     */
    protected String[][] instrumentsComposition;
    /**
     * La versione del file.
     */
    protected String version = "0.0";

    protected String [] oeBarComposition;

    public ForexOrderEntryInfo(){
       instrumentsComposition = new String[2][3];
       oeBarComposition = new String[]{"SymbField","BuyBtn","contValField","contValCombo",
                                       "PzoField","PzoCombo","SellBtn","CondCombo","CondField",
                                       "AccountCombo"};

    }

    @Override
    public String[] getAllOeBarComponent() {
          // A new array is built on each call; its contents do not depend on oeBarComposition.
          return new String[]{"contValField","PzoCombo","AccountCombo","BuyBtn","SellBtn","CamBtn","CondField","CondCombo","SymbField","SearchBtn"} ;
    }

    public String[][] getInstrumentsComposition(){
        return instrumentsComposition;
    }

    /**
     * Imposta l'ordine di visualizzazione dei vari componenti della orderentry
     * per i singoli strumenti
     * @param instruments l'array bidimensionale con i componenti
     */
    public void setInstrumentsComposition(String instruments[][]){
        this.instrumentsComposition= instruments;
    }

    public void setInstrumentAt(String instrument, int x, int y){
        // Coordinates at or past the grid size are ignored without error; negative ones throw. The
        // column bound comes from row 0, so all rows are taken to be as long as the first.
        if(x < instrumentsComposition.length && y < instrumentsComposition[0].length)
            instrumentsComposition[x][y] = instrument;
    }

    @Override
    public String[] getOeBarComposition(){
        return oeBarComposition;
    }

    @Override
    public void setOeBarComposition(String oeBar[]) {
        oeBarComposition = oeBar;
    }

    @Override
    public String getOeBarCompositionStr(){
        StringBuffer sb = new StringBuffer();
        // A null composition gives an empty string; {"A","B"} gives "A|B", with no trailing
        // separator.
        for (int i = 0; (oeBarComposition != null) && (i < oeBarComposition.length); i++) {
            sb.append(oeBarComposition[i])  ;
            if(i != oeBarComposition.length - 1)
                sb.append("|");
        }
        return sb.toString();
    }


    /**
     * Imposta l'ordine di visualizzazione dei vari componenti della orderentry
     * @param oeBar la sequenza di componenti
     */
    @Override
    public void setOeBarComposition(String oeBar){
        StringTokenizer st = new StringTokenizer(oeBar,"|");
        int count = st.countTokens();
        // With no tokens (an empty string or only "|") the old array is kept unchanged, since the
        // loop below then runs zero times. Otherwise each token is trimmed.
        if(st.countTokens() != 0){
            oeBarComposition = new String[count];
        }

        for (int i = 0; st.hasMoreTokens(); i++)
            oeBarComposition[i]= st.nextToken().trim();
    }

    public int getColumnsCount(){
        // Reads row 0, so a grid with zero rows throws here.
        return instrumentsComposition[0].length;
    }

    public int getRowsCount(){
        return instrumentsComposition.length;

    }

    public String getVersion(){
        return version;
    }


    /**
     * Imposta la versione del file.
     * @param version la versione
     */
    public void setVersion(String version){
        this.version = version;
    }


    public void changeNumberOfOrderEntries(int rows, int columns){
        String oldStruments[][] = getInstrumentsComposition();
        // Sized to the old capacity; null cells are skipped, so gaps close up.
        String listOfStruments[] =new String[oldStruments.length * oldStruments[0].length];
        int num =0;
        //Memorizza tutti gli strumenti presenti in un vettore
        for(int i =0;i<oldStruments.length;i++){
            for(int j =0;j<oldStruments[0].length;j++ ){
                if(oldStruments[i][j] != null)
                     listOfStruments[num++] = oldStruments[i][j] ;
            }
        }

        String newStruments[][] = new String[rows][columns];
        num=0;
        for(int i =0;i<newStruments.length;i++)
            for(int j =0;j<newStruments[0].length;j++){
                // Example: old 2x3 grid A,null,B / C,null,null gives list A,B,C; resizing to 1x2
                // keeps A,B and drops C, while a larger grid pads with null.
                if(num < listOfStruments.length)
                    newStruments[i][j] = listOfStruments[num++];
                else
                    newStruments[i][j] = null;
            }

        setInstrumentsComposition(newStruments);

    }

}
